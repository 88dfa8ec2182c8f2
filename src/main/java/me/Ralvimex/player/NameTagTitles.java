/*
 * Declares a public class in the player package that has no members.
 */
package me.Ralvimex.player;

public class NameTagTitles
{
}
