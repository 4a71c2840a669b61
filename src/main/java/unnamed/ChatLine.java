/*
 * Builds a chat line from ordered text parts. hover and suggest attach to the last part added.
 * send hands a player the parts as a JSON array through a console tellraw command, and gives any
 * other sender the joined text.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import com.google.gson.GsonBuilder;

/** A player gets this chat line as clickable JSON through tellraw; any other sender gets its plain text. */
public class ChatLine{

	private final List<Map<String, Object>> parts = new ArrayList<>();

	public ChatLine(String text){
		then(text);
	}

	public ChatLine then(String text){
		Map<String, Object> part = new LinkedHashMap<>();
		part.put("text", text);
		parts.add(part);
		return this;
	}

	public ChatLine hover(String hover){
		// There is always a last part, because the constructor adds one. A second call replaces
		// that part's earlier hover.
		parts.get(parts.size() - 1).put("hoverEvent", new TreeMap<>(Map.of("action", "show_text", "value", hover)));
		return this;
	}

	public ChatLine suggest(String command){
		parts.get(parts.size() - 1).put("clickEvent", new TreeMap<>(Map.of("action", "suggest_command", "value", command)));
		return this;
	}

	public void send(CommandSender sender){
		if (sender instanceof Player){
			String json = new GsonBuilder().disableHtmlEscaping().create().toJson(parts);
			Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), "tellraw " + sender.getName() + " " + json);
			return;
		}
		StringBuilder text = new StringBuilder();
		for (Map<String, Object> part : parts){
			text.append(part.get("text"));
		}
		sender.sendMessage(text.toString());
	}
}
