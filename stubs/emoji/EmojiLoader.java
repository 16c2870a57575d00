// Stand-in: the EmojiCompat instance (renamed) that U_2 loads.
package emoji;

public final class EmojiLoader {
    public static volatile EmojiLoader instance;

    public static EmojiLoader get() {
        if (instance == null) {
            throw new IllegalStateException("EmojiLoader is not initialized");
        }
        return instance;
    }

    /**
     * Does nothing here, unlike EmojiCompat.load, which starts loading the emoji metadata.
     */
    public void load() {
    }
}
