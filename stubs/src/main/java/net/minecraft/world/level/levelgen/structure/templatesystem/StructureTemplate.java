// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private Vec3i size = Vec3i.f_123288_;
    private final List<Map.Entry<BlockPos, BlockState>> blocks = new ArrayList<>();
    private final Map<BlockPos, CompoundTag> blockEntityData = new HashMap<>();

    /** getSize */
    public Vec3i m_163801_() { return size; }

    /** load: the size, the palette and the block list of a structure file */
    public void m_248985_(Object blockLookup, CompoundTag tag) {
        ListTag sizeTag = tag.m_128437_("size", Tag.TAG_INT);
        size = new Vec3i(sizeTag.m_128763_(0), sizeTag.m_128763_(1), sizeTag.m_128763_(2));
        ListTag palette = tag.m_128437_("palette", Tag.TAG_COMPOUND);
        for (Tag t : tag.m_128437_("blocks", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) t;
            ListTag pos = entry.m_128437_("pos", Tag.TAG_INT);
            String name = palette.m_128728_(entry.m_128451_("state")).m_128461_("Name");
            Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(name));
            if (block == null) continue;
            BlockPos at = new BlockPos(pos.m_128763_(0), pos.m_128763_(1), pos.m_128763_(2));
            // Takes the block's default state, so palette properties such as facing are dropped,
            // where Minecraft keeps them; entities in the file are not read.
            blocks.add(Map.entry(at, block.m_49966_()));
            if (entry.m_128425_("nbt", Tag.TAG_COMPOUND)) blockEntityData.put(at, entry.m_128469_("nbt"));
        }
    }

    /** placeInWorld: every block of the template, offset to the position */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        ServerLevel world = level.m_6018_();
        for (Map.Entry<BlockPos, BlockState> e : blocks) {
            // Applies the offset only, where Minecraft also applies the pivot and the settings'
            // rotation and mirror.
            BlockPos at = pos.m_7918_(e.getKey().m_123341_(), e.getKey().m_123342_(), e.getKey().m_123343_());
            world.m_7731_(at, e.getValue(), flags);
            CompoundTag data = blockEntityData.get(e.getKey());
            BlockEntity be = world.m_7702_(at);
            if (data != null && be != null) be.m_142466_(data);
        }
        return true;
    }
}
