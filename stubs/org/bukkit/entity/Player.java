package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/** Stand-in for Bukkit's Player: a sender that is a player in the game. */
public interface Player extends CommandSender {
}
