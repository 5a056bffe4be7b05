package com.obletix.definitions.rwadef3rwadef4translation.references;

import com.obletix.definitions.rwadef4.references.ReferenceChain;

/**
 * A RWADef 4 reference once resolved: the element it leads to, the chain followed to reach it, and
 * the same reference written the RWADef 3.0 way.
 */
public class MappedReference {

    /**
     * Typed as Object because a reference can lead to any kind of element (resource, type,
     * response and so on). Callers check its class before use.
     */
    public final Object target;
    public final ReferenceChain chain;
    /**
     * The RWADef 3.0 spelling of the same reference, ready to be written into the converted
     * definition.
     */
    public final String convertedReference;

    public MappedReference(Object target, ReferenceChain chain, String convertedReference) {
        this.target = target;
        this.chain = chain;
        this.convertedReference = convertedReference;
    }
}
