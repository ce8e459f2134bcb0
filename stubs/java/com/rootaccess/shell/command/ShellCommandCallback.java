// Stand-in for the root shell library's command callback: commands to run and their output.
package com.rootaccess.shell.command;

/** A list of shell commands; the shell hands it each output line and then marks it finished. */
public class ShellCommandCallback {

    /** The commands, run one after another. */
    public final String[] commands;

    /** Set by the shell once every command has ended (or failed to start). */
    private volatile boolean finished;

    public ShellCommandCallback(String... commands) {
        this.commands = commands.clone();
    }

    /** One line of output (stdout and stderr merged) of command number {@code id}. */
    public void onOutput(int id, String line) {
    }

    /** Whether all commands have ended. */
    public boolean isFinished() {
        return finished;
    }

    /** Marks the callback finished; called by the shell. */
    public void setFinished() {
        finished = true;
    }
}
