/*
 * Holds the quest components listed in one login definition and, on a class login event, runs each
 * component's actions for that player when its prerequisites pass.
 */
package me.Ralvimex.classes.logins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.events.ClassLoginEvent;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class ClassLogin
{

    private List<QuestComponent> mComponents;

    public ClassLogin(JsonObject object) throws Exception
    {
        mComponents = new ArrayList<>();

        // A missing "quest_components" key or a non-array value throws here, and the whole
        // definition is rejected by the constructor's caller.
        JsonArray enterComponents = object.get("quest_components").getAsJsonArray();

        for(JsonElement element: enterComponents)
        {
            QuestComponent component = new QuestComponent("", "", EntityType.VILLAGER, element);
            mComponents.add(component);
        }
    }

    public boolean loginEvent(ClassLoginEvent event)
    {
        Player player = event.getPlayer();
        for(QuestComponent component: mComponents)
        {
            // Components run in file order, and each one checks its own prerequisites, so one
            // failing component does not stop the rest.
            component.doActionsIfPrereqsMet(Plugin.getInstance(), player, null);
        }

        // Always reports true, whatever the components did.
        return true;
    }
}
