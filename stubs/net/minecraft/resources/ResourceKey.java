// Stand-in for Minecraft's resource key, here only a dimension's.
package net.minecraft.resources;

public class ResourceKey {
    private final ResourceLocation location;

    public ResourceKey(String location) {
        this.location = new ResourceLocation(location);
    }

    public ResourceLocation m_135782_() {
        return location;
    }
}
