/*
 * Registers the operator-only /professions command, whose bare form does nothing. Its three
 * subcommands let a player learn a profession, learn a recipe, or open a profession's recipe menu.
 * Tab suggestions are rebuilt on each request, either from the ProfessionType enum or from the
 * recipe manager's list. Typed profession names go through ProfessionType.valueOf, so they must
 * match a constant name exactly, case included; an unknown name ends in the
 * IllegalArgumentException handlers below.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.StringArgument;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.professions.ProfessionData;
import me.Ralvimex.professions.ProfessionRecipe;
import me.Ralvimex.professions.ProfessionType;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;

public class ProfessionCommands
{
    public static void register(Core plugin)
    {
        // The root executor is empty, so /professions with no subcommand has no effect.
        new CommandAPICommand("professions")
            .withPermission(CommandPermission.OP)
            .executes((sender, args) -> {})

            .withSubcommand(
                new CommandAPICommand("learnprofession")
                    .withArguments(
                        new StringArgument("professionType")
                            .overrideSuggestions((sender) ->
                            {
                                // The list holds one suggestion per enum constant, in declaration
                                // order, using each constant's toString text.
                                String[] list = new String[ProfessionType.values().length];
                                for (int i = 0; i < ProfessionType.values().length; i++)
                                {
                                    list[i] = ProfessionType.values()[i].toString();
                                }

                                return list;
                            })
                    )
                    .executesPlayer((player, args) ->
                    {
                        try
                        {
                            // valueOf throws IllegalArgumentException for any name that is not a
                            // constant. The catch below also takes that exception if
                            // learnProfession throws it, and answers both cases with the same
                            // invalid message after printing the stack trace.
                            ProfessionType type = ProfessionType.valueOf((String) args[0]);
                            type.learnProfession(plugin, player);
                        }
                        catch (IllegalArgumentException e)
                        {
                            e.printStackTrace();
                            FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "Invalid Profession!");
                        }
                    })
            )

            .withSubcommand(
                new CommandAPICommand("learnrecipe")
                    .withArguments(
                        new StringArgument("recipe")
                            .overrideSuggestions((sender) ->
                            {
                                // The suggestions are every recipe id in the manager's list, in
                                // list order. The list is fetched again on each pass of the loop.
                                String[] list = new String[plugin.mRecipeManager.getRecipes().size()];
                                for (int i = 0; i < plugin.mRecipeManager.getRecipes().size(); i++)
                                {
                                    list[i] = plugin.mRecipeManager.getRecipes().get(i).mId;
                                }

                                return list;
                            })
                    )
                    .executesPlayer((player, args) ->
                    {
                        // A null result from getRecipe is taken as an unknown id.
                        ProfessionRecipe recipe = plugin.mRecipeManager.getRecipe((String) args[0]);

                        if (recipe != null)
                        {
                            PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                            // A recipe can only be learned once the player holds data for its
                            // profession; a null ProfessionData means that profession was never
                            // learned.
                            ProfessionData professionData = data.getProfessionData(recipe.mProfessionType);

                            if (professionData != null)
                            {
                                recipe.learnRecipe(data, true);
                            }
                            else
                                FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "You have not learned the profession for this recipe, " + recipe.mProfessionType.getName());
                        }
                        else
                        {
                            FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "Invalid Profession Recipe!");
                        }
                    })
            )

            .withSubcommand(
                new CommandAPICommand("menu")
                    .withArguments(
                        new StringArgument("professionType")
                            .overrideSuggestions((sender) ->
                            {
                                String[] list = new String[ProfessionType.values().length];
                                for (int i = 0; i < ProfessionType.values().length; i++)
                                {
                                    list[i] = ProfessionType.values()[i].toString();
                                }

                                return list;
                            })
                    )
                    .executesPlayer((player, args) ->
                    {
                        try
                        {
                            PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
                            // valueOf runs after the data lookup but before anything changes, so
                            // an invalid name reaches the catch with no effect on the player.
                            ProfessionType type = ProfessionType.valueOf((String) args[0]);
                            ProfessionData professionData = data.getProfessionData(type);

                            if (professionData != null)
                            {
                                // The menu needs a starting recipe, so an empty recipe list stops
                                // here with a prompt instead of opening the menu.
                                if (professionData.mRecipes.size() > 0)
                                {
                                    // The menu opens at the player's eye location, with 0 and the
                                    // first learned recipe as its starting arguments.
                                    professionData.openProfessionMenu(plugin, player, player.getEyeLocation(), 0, professionData.mRecipes.get(0));
                                }
                                else
                                    FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "You need to learn recipes first.");
                            }
                            else
                                FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "You have not learned this profession.");
                        }
                        catch (IllegalArgumentException e)
                        {
                            e.printStackTrace();
                            FormattedMessage.sendMessage(player, MessageFormat.PROFESSIONS, ChatColor.RED + "Invalid Profession!");
                        }
                    })
            )

            .register();
    }
}
