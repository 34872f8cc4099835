// Stand-in for the Bukkit server API (no registry serves it): only what the plug-in calls.
package org.bukkit.command;

public final class PluginCommand extends Command {

	private final String usage;
	private CommandExecutor executor;

	public PluginCommand(String name, String usage) {
		super(name);
		this.usage = usage == null ? "/" + name : usage;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	@Override
	public boolean execute(CommandSender sender, String commandLabel, String[] args) {
		boolean handled = executor.onCommand(sender, this, commandLabel, args);
		if (!handled) {
			sender.sendMessage(usage.replace("<command>", commandLabel));
		}
		return handled;
	}
}
