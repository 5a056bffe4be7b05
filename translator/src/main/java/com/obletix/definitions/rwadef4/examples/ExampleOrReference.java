package com.obletix.definitions.rwadef4.examples;

import com.obletix.definitions.rwadef4.technical.DefinitionElementChild;

/**
 * An example given by value ({@link Example}) or by reference to an example component
 * ({@link ExampleReference}).
 */
public interface ExampleOrReference extends DefinitionElementChild {
}
