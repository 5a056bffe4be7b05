package com.obletix.definitions.utils.collections;

/**
 * Represents an operation that accepts three input arguments and returns no
 * result. This is the three-arity specialization of {@link java.util.function.BiConsumer}.
 * @param <F> the type of the first argument to the operation
 * @param <S> the type of the second argument to the operation
 * @param <T> the type of the third argument to the operation
 * @see java.util.function.BiConsumer
 */
@FunctionalInterface
public interface TriConsumer<F, S, T> {

    /**
     * Performs this operation on the given arguments.
     * @param first the first input argument
     * @param second the second input argument
     * @param third the third input argument
     */
    void accept(F first, S second, T third);
}
