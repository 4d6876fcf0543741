// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
    /** setIgnoreEntities: the stand-in's templates place blocks only, so there are no entities to ignore */
    public StructurePlaceSettings m_74392_(boolean ignore) { return this; }
}
