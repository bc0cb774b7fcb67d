// Stand-in for Minecraft's block state: only the map colour of the block.
package net.minecraft.world.level.block.state;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.MapColor;

public class BlockState {
    public static final BlockState AIR = new BlockState(MapColor.NONE);

    private final MapColor mapColor;

    public BlockState(MapColor mapColor) {
        this.mapColor = mapColor;
    }

    public MapColor m_284242_(ClientLevel level, BlockPos pos) {
        return mapColor;
    }
}
