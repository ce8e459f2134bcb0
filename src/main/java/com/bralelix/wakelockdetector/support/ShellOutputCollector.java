/*
 * Collects every output line of a shell command into the caller's list, then passes the line on to
 * ShellCommandCallback so its own handling still runs. ShellRunner polls this callback until it
 * finishes and then returns the list.
 */
package com.bralelix.wakelockdetector.support;

import com.rootaccess.shell.command.ShellCommandCallback;

import java.util.List;

final class ShellOutputCollector extends ShellCommandCallback {
   final ShellRunner owner;
   final List<String> output;

   ShellOutputCollector(ShellRunner shellRunner, String[] command, List<String> output) {
      super(command);
      this.owner = shellRunner;
      this.output = output;
   }

   @Override
   public final void onOutput(int id, String line) {
      this.output.add(line);
      super.onOutput(id, line);
   }
}
