// Stand-in: Kotlin's parameter null check (renamed), as WorkIdHolder calls it.
package runtime;

public final class KotlinIntrinsics {
    public static void requireParameter(Object value, String name) {
        if (value == null) {
            // Kotlin's message also names the method.
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
