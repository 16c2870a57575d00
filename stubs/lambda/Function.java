// Stand-in: Kotlin's function marker (renamed), as function.TriFunction extends it.
package lambda;

/**
 * Not generic, unlike Kotlin's Function<R>.
 */
public interface Function {
}
