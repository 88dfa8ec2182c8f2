/*
 * Fills a player's sidebar scoreboard with the quest they are tracking: a title, the quest name
 * and level, then one or more lines per quest field. apply first wipes scores 0 to 16, then writes
 * lines from score 16 downward so the first line sits on top, and stops once it runs below 0. A
 * tracked quest that is already completed is untracked and the template removed instead. canApply
 * lets the template be chosen only while some quest in the player's list is tracked.
 */
package me.Ralvimex.player.quests;

import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.QuestDataLink;
import com.playmonumenta.scriptedquests.quests.components.QuestFieldLink;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.scoreboards.PlayerScoreboard;
import me.Ralvimex.player.scoreboards.SidebarTemplate;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;

public class QuestTemplate extends SidebarTemplate {
    public QuestTemplate(){
        mId = "quests";
    }

    @Override
    public void apply(PlayerScoreboard scoreboard) {
        Objective sidebar = scoreboard.mSidebar;
        sidebar.setDisplayName(Utils.getColor("#fc9d03") + ChatColor.BOLD + "Tracked Quest");

        Player player = scoreboard.mPlayer;

        // Clears any entry left at scores 0 to 16 so lines from an earlier quest or template do
        // not linger.
        for (int i = 0; i < 17; i ++){
            if (Utils.hasScoreTaken(sidebar, i)){
                scoreboard.mScoreboard.resetScores(Utils.getEntryFromScore(sidebar, i));
            }
        }

        PlayerData data = scoreboard.mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        QuestData trackedQuest = data.getTrackedQuest();
        int score = 16;

        if (trackedQuest != null){
            // A finished quest is untracked and the template dropped, then updateScoreboard runs
            // with no template, so the sidebar stops showing it.
            if (trackedQuest.mCompleted){
                trackedQuest.mTracked = false;
                scoreboard.mTemplate = null;
                scoreboard.updateScoreboard();
                return;
            }
            QuestDataLink link = Plugin.getInstance().mQuestDataLinkManager.getQuestDataLink(trackedQuest.mId);
            if (link != null){
                String name = link.mDisplayName;
                String nameLine = ChatColor.GOLD + "Quest: " + ChatColor.YELLOW + "" + ChatColor.BOLD + name;
                // Color codes count toward the length; a 40-character line keeps its first 35
                // characters plus "...", 38 in all.
                if (nameLine.length() >= 36){
                    nameLine = nameLine.substring(0, 35) + "...";
                }
                Utils.replaceScore(sidebar, score, nameLine);

                String levelLine = "[" + ChatColor.YELLOW + "Lv. " + link.mLevel + "" +ChatColor.GOLD + "]";
                if (trackedQuest.mCompleted)
                    levelLine = "[" + ChatColor.YELLOW + "Lv. " + link.mLevel + ", " + ChatColor.GREEN + "Completed" +ChatColor.GOLD + "]";

                Utils.replaceScore(sidebar, score - 1, ChatColor.GOLD + "         " + levelLine);
                // Blank separator line between the header and the field list.
                Utils.replaceScore(sidebar, score - 2, ChatColor.DARK_GRAY + "");
                score -= 3;

                String line = "";
                // Uses the same visibility, number and goal rules as the menu lore, but each line
                // starts with a " - " bullet. Hidden fields are skipped with continue, so they use
                // no score.
                for (String fieldId : trackedQuest.getEntryKeys()){
                    line = ChatColor.GOLD + " - " + ChatColor.YELLOW;
                    Integer value = trackedQuest.getEntry(fieldId);
                    QuestFieldLink fieldLink = link.getFieldLink(fieldId);
                    String entry;
                    if (fieldLink != null){
                        if (fieldLink.mVisible && fieldLink.getPrerequisites().prerequisiteMet(player, null)){
                            entry = fieldLink.mDisplay;
                            if (fieldLink.mDisplayNumber) entry += ": " + value + fieldLink.mAddon;
                            if (fieldLink.mMax > -1 && value >= fieldLink.mMax)
                                entry += " ✔";
                            line += entry;
                        } else continue;
                    } else {
                        line += fieldId + ": " + value;
                    }

                    // Lines over 25 characters are split into 22-character pieces, each on its own
                    // score, and pieces that would fall below score 0 are dropped.
                    if (line.length() > 25){
                        for (String str : Utils.getSplitLore(line, 22)){
                            if (score < 0)
                                break;
                            Utils.replaceScore(sidebar, score, ChatColor.YELLOW + str);
                            score --;
                        }
                    } else {
                        Utils.replaceScore(sidebar, score, ChatColor.YELLOW + line);
                        score --;
                    }
                    if (score < 0)
                        return;
                }
            } else  {
                // Without a link there is nothing to display, so a three-line notice is shown
                // instead.
                Utils.replaceScore(sidebar, score, ChatColor.RED + "This Quest does not have");
                Utils.replaceScore(sidebar, score - 1, ChatColor.RED + "a Quest Link. Please report");
                Utils.replaceScore(sidebar, score - 2, ChatColor.RED + "this!");
            }
        }
    }

    /**
     * Returns null when any quest is tracked, and otherwise a message for the player explaining
     * why the template cannot be used.
     */
    @Override
    public String canApply(Core plugin, Player player) {
        PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
        for (QuestData quest : data.getQuestDataList()){
            if (quest.mTracked){
                return null;
            }
        }
        return "You do not have a quest being tracked right now!";
    }
}
