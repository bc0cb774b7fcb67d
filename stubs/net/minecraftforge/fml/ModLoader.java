// Stand-in for Forge's mod loading (FML), the host's part: constructs the @Mod class, registers its
// client EventBusSubscriber classes on the bus that each names, and posts RegisterKeyMappingsEvent on the mod bus.
package net.minecraftforge.fml;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.fml.common.Mod;

public final class ModLoader {
    public static final EventBus MOD_BUS = new EventBus();
    public static final EventBus FORGE_BUS = new EventBus();

    private ModLoader() {
    }

    public static Object load(Class<?> modClass, Minecraft mc) throws ReflectiveOperationException {
        String modId = modClass.getAnnotation(Mod.class).value();
        Object mod = modClass.getConstructor().newInstance();
        for (Class<?> subscriber : modClass.getClasses()) {
            Mod.EventBusSubscriber s = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            if (s != null && s.modid().equals(modId) && Arrays.asList(s.value()).contains(Dist.CLIENT)) {
                (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? MOD_BUS : FORGE_BUS).register(subscriber);
            }
        }
        MOD_BUS.post(new RegisterKeyMappingsEvent(mc.f_91066_));
        return mod;
    }
}
