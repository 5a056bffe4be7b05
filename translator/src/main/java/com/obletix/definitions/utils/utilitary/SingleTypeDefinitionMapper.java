package com.obletix.definitions.utils.utilitary;

import com.obletix.definitions.utils.mapper.DefinitionMapper;

/**
 * A mapper whose input and output share the type D.
 */
public interface SingleTypeDefinitionMapper<D> extends DefinitionMapper<D, D> {

}
