// Stand-in for Minecraft's integrated (singleplayer) server: only its world data with the level name.
package net.minecraft.client.server;

public class IntegratedServer {
    private final WorldData worldData;

    public IntegratedServer(String levelName) {
        this.worldData = new WorldData(levelName);
    }

    public WorldData m_129910_() {
        return worldData;
    }

    public static final class WorldData {
        private final String levelName;

        WorldData(String levelName) {
            this.levelName = levelName;
        }

        public String m_5462_() {
            return levelName;
        }
    }
}
