package com.example.template.talent;

import com.example.template.network.NetworkHandler;
import com.example.template.network.TalentResetPacket;
import com.example.template.network.TalentUnlockPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 天赋界面 (U key): one page of the talent tree at a time, one button per node labelled with its id
 * and cost. Clicking asks the server to unlock the node; the server checks every rule and sends the
 * new state back (TalentSyncPacket), which is drawn as a green frame around unlocked nodes.
 */
public class TalentScreen extends Screen {
    /** Nodes per column (the last row stays above the bottom buttons of a 240-high screen); each branch root also starts a new column. */
    private static final int ROWS = 11;
    private static final int NODE_HEIGHT = 14;
    private static final int GAP = 2;
    private static final int TOP = 28;

    private int page = 1;
    /** The shown nodes' ids and button bounds {x, y, w, h}, for the frames. */
    private final List<String> shownIds = new ArrayList<>();
    private final List<int[]> shownBounds = new ArrayList<>();

    public TalentScreen() {
        super(Component.m_237113_("天赋"));
    }

    @Override
    protected void m_7856_() {
        // Init runs again on resize and on page change, so old bounds must not pile up.
        shownIds.clear();
        shownBounds.clear();

        // Column and row of every node in table order.
        List<TalentNode> nodes = TalentTreeRegistry.getNodesByPage(page);
        List<int[]> cells = new ArrayList<>();
        // Starting at column -1 and row ROWS forces the first node to open column 0.
        int col = -1;
        int row = ROWS;
        for (TalentNode node : nodes) {
            // Each page-1 branch has at most 10 nodes, so it fits one column and page 1 gets 4
            // columns. Page 2's 60 nodes fill 6 columns of up to 11.
            if (node.getParentId() == null || row >= ROWS) {
                col++;
                row = 0;
            }
            cells.add(new int[]{col, row++});
        }
        // At least one column, so a page with no nodes does not divide by zero.
        int columns = Math.max(1, col + 1);
        // On a 427-wide screen with 6 columns: 407 / 6 = 67, minus 4, gives buttons 63 wide.
        int w = Math.min(120, (this.f_96543_ - 20) / columns - GAP * 2);
        // Centres the columns. With the example above: (427 - 6 * 67) / 2 + 2 = 14.
        int left = (this.f_96543_ - columns * (w + GAP * 2)) / 2 + GAP;

        for (int i = 0; i < nodes.size(); i++) {
            TalentNode node = nodes.get(i);
            String id = node.getId();
            int x = left + cells.get(i)[0] * (w + GAP * 2);
            int y = TOP + cells.get(i)[1] * (NODE_HEIGHT + GAP);
            // Ultimate and legendary talents are shown in gold.
            String color = (node.getType().isUltimate() || node.getType().isLegendary()) ? "§6" : "";
            this.m_142416_(Button.m_253074_(Component.m_237113_(color + id + " " + node.getCost()),
                    b -> NetworkHandler.sendToServer(new TalentUnlockPacket(id)))
                    .m_252987_(x, y, w, NODE_HEIGHT)
                    .m_253136_());
            shownIds.add(id);
            shownBounds.add(new int[]{x, y, w, NODE_HEIGHT});
        }

        // Page toggle, labelled with the other page's name, and reset (the server picks the page).
        int by = this.f_96544_ - 24;
        String otherPage = (page == 1) ? "进阶天赋树" : "基础天赋树";
        this.m_142416_(Button.m_253074_(Component.m_237113_(otherPage), b -> {
            // Switches 1 to 2 and 2 to 1.
            page = 3 - page;
            // Rebuilds the widgets, so the other page's buttons replace these.
            this.m_232761_();
        }).m_252987_(this.f_96543_ / 2 - 104, by, 100, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("重置"),
                b -> NetworkHandler.sendToServer(new TalentResetPacket()))
                .m_252987_(this.f_96543_ / 2 + 4, by, 100, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        // A 1 px green frame around each unlocked node, drawn under its button.
        for (int i = 0; i < shownIds.size(); i++) {
            if (ClientTalentData.isNodeUnlocked(shownIds.get(i))) {
                int[] b = shownBounds.get(i);
                // The fill reaches 1 px past the button on every side. The button, drawn next,
                // covers the rest.
                guiGraphics.m_280509_(b[0] - 1, b[1] - 1, b[0] + b[2] + 1, b[1] + b[3] + 1, 0xFF55FF55);
            }
        }
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        // Heading: the page's name and the stone its nodes cost.
        String heading = (page == 1) ? "基础天赋树 - 强化石" : "进阶天赋树 - 黄金石";
        int tw = this.f_96547_.m_92895_(heading);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(heading), (this.f_96543_ - tw) / 2, 10, 0xFFFFFF, false);
    }
}
