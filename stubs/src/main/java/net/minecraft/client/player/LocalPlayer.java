// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;

public class LocalPlayer extends AbstractClientPlayer {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;
    private final List<Component> messages = new ArrayList<>();
    private final ClientRecipeBook recipeBook = new ClientRecipeBook();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.m_36316_());
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
    }

    /** What this client's chat showed, oldest first. */
    public List<Component> messages() { return messages; }

    /**
     * Messages not meant for the action bar are added to the messages list here, not to the chat
     * HUD as in Minecraft.
     */
    public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) minecraft.f_91065_.m_93063_(message, false);
        else messages.add(message);
    }

    /** getRecipeBook */
    public ClientRecipeBook m_108631_() { return recipeBook; }

    /**
     * Reads the server player's mode, where Minecraft asks the client's game mode.
     */
    public boolean m_7500_() { return serverPlayer.m_7500_(); }

    /** Follows the server player as the game's entity sync does: place, level, hands and inventory, abilities, sneaking and sprinting, health. */
    public void syncFromServer() {
        if (minecraft.f_91073_ == null || minecraft.f_91073_.server() != serverPlayer.m_284548_()) {
            minecraft.f_91073_ = new ClientLevel(serverPlayer.m_284548_());
        }
        m_284535_(minecraft.f_91073_);
        m_7678_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(), serverPlayer.m_146908_(), serverPlayer.m_146909_());
        Inventory mine = m_150109_(), theirs = serverPlayer.m_150109_();
        for (int i = 0; i < theirs.m_6643_(); i++) mine.m_6836_(i, theirs.m_8020_(i).m_41777_());
        mine.f_35977_ = theirs.f_35977_;
        serverPlayer.gameMode().m_46398_(m_150110_());
        m_20260_(serverPlayer.m_6144_());
        m_6858_(serverPlayer.m_20142_());
        m_21153_(serverPlayer.m_21223_());
    }
}
