/*
 * Runs root shell commands one at a time and returns their output lines. A single static Shell is
 * opened lazily through RootCommands in getInstance. runCommand queues a ShellOutputCollector on
 * that shell, then sleeps in 40 ms steps until the command reports it has finished.
 */
package com.bralelix.wakelockdetector.support;

import com.root.shell.RootShell;
import com.rootaccess.shell.Shell;
import com.rootaccess.shell.command.ShellCommandCallback;
import com.rootaccess.tools.RootCommands;

import java.util.ArrayList;
import java.util.List;

public final class ShellRunner {
   static ShellRunner instance;
   static Shell shell;

   private ShellRunner() {
   }

   public static ShellRunner getInstance() {
      if (instance == null) {
         instance = new ShellRunner();
      }
      if (shell == null) {
         try {
            // A failed open leaves shell null, and the next getInstance call tries again.
            shell = RootCommands.getShell(true);
         } catch (Exception e) {
            shell = null;
         }
      }

      return instance;
   }

   public final List<String> runCommand(String command) {
      // Locking on the instance serializes commands, so two callers never share a pending poll or
      // an output list.
      synchronized(this) {
         List<String> outputLines = new ArrayList<>();
         // Without root, nothing is run and an empty list is returned.
         if (RootShell.requestRoot()) {
            if (shell == null) {
               getInstance();
            }

            ShellCommandCallback callback = new ShellOutputCollector(this, new String[]{command}, outputLines);

            // Any exception here, including an interrupted sleep, is printed, and the lines
            // gathered so far are still returned.
            try {
               shell.add(callback);

               // poll until the command has finished
               while(!callback.isFinished()) {
                  Thread.sleep(40L);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            return outputLines;
         } else {
            return outputLines;
         }
      }
   }
}
