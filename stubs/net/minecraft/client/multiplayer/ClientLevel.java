// Stand-in for Minecraft's client world: holds the blocks that a caller sets and knows which chunks are loaded.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ClientLevel {
    private static final int MIN_BUILD_HEIGHT = -64;

    private final ResourceKey dimension;
    /** Per block column (x, z): the blocks in it by height. */
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private final ChunkSource chunkSource = new ChunkSource();

    public ClientLevel(String dimension) {
        this.dimension = new ResourceKey(dimension);
    }

    public void setBlock(int x, int y, int z, BlockState state) {
        columns.computeIfAbsent(key(x, z), k -> new TreeMap<>()).put(y, state);
    }

    public void loadChunk(int chunkX, int chunkZ) {
        loadedChunks.add(key(chunkX, chunkZ));
    }

    public ChunkSource m_7726_() {
        return chunkSource;
    }

    /** The position just above the topmost block of the column (the lowest height where it is empty). */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        TreeMap<Integer, BlockState> column = columns.get(key(pos.m_123341_(), pos.m_123343_()));
        int y = column == null || column.isEmpty() ? MIN_BUILD_HEIGHT : column.lastKey() + 1;
        return new BlockPos(pos.m_123341_(), y, pos.m_123343_());
    }

    public BlockState m_8055_(BlockPos pos) {
        TreeMap<Integer, BlockState> column = columns.get(key(pos.m_123341_(), pos.m_123343_()));
        BlockState state = column == null ? null : column.get(pos.m_123342_());
        return state == null ? BlockState.AIR : state;
    }

    public ResourceKey m_46472_() {
        return dimension;
    }

    private static long key(int a, int b) {
        return ((long) a << 32) | (b & 0xFFFFFFFFL);
    }

    public final class ChunkSource {
        public boolean m_5563_(int chunkX, int chunkZ) {
            return loadedChunks.contains(key(chunkX, chunkZ));
        }
    }
}
