package com.obletix.definitions.rwadef4.references;

import com.obletix.definitions.rwadef4.types.DataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The result of following a reference: the element reached, the references gone through (the
 * first one included) and whether the way looped back onto one of them. On a loop, the target is
 * the reference that was reached a second time.
 */
public class ReferenceChain {

	public final Object target;

	/**
	 * References in the order they were followed, the starting one first.
	 */
	public final Collection<Object> chain;

	public final boolean isCircular;

	public ReferenceChain(Object target, Collection<Object> chain, boolean isCircular) {
		this.target = target;
		this.chain = chain;
		this.isCircular = isCircular;
	}

	/**
	 * The data type a type reference leads to; null when the target is no data type.
	 */
	public DataType<?> getTarget() {
		return target instanceof DataType ? (DataType<?>) target : null;
	}

	/**
	 * Tells whether the reference is one of the loop, and not merely one that leads into it: on a
	 * loop, the loop runs from the first visit of the target to the end of the chain.
	 */
	public boolean isReferenceInCycle(Object reference) {
		if (!isCircular) {
			return false;
		}
		List<Object> references = new ArrayList<>(chain);
		// E.g. A to B to C to B gives chain [A, B, C], target B and loopStart 1, so B and C are in
		// the cycle and A is not.
		int loopStart = references.indexOf(target);
		int referenceIndex = references.indexOf(reference);
		// A reference absent from the chain has index -1 and is never in the cycle.
		return loopStart >= 0 && referenceIndex >= loopStart;
	}
}
