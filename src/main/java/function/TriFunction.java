package function;

import lambda.Function;

/**
 * A function that takes three arguments and returns a result.
 */
public interface TriFunction extends Function {
    /**
     * Arguments and result are plain Object, so implementations cast them themselves.
     */
    Object apply(Object first, Object second, Object third);
}
