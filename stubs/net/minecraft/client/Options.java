// Stand-in for Minecraft's options: the registered key bindings and the render distance in chunks.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    public OptionInstance<Integer> m_231984_() {
        return renderDistance;
    }

    public static final class OptionInstance<T> {
        private final T value;

        OptionInstance(T value) {
            this.value = value;
        }

        public T m_231551_() {
            return value;
        }
    }
}
