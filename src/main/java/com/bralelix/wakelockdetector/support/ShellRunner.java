package com.bralelix.wakelockdetector.support;

import java.util.ArrayList;
import java.util.List;

public final class ShellRunner {
   static ShellRunner instance;
   static com.d.a.b.d shell;

   private ShellRunner() {
   }

   public static ShellRunner getInstance() {
      if (instance == null) {
         instance = new ShellRunner();

         try {
            com.d.a.b.d rootSession = com.d.b.a.a(true);
            shell = rootSession;
         } catch (Exception e) {
            shell = null;
         }
      }

      return instance;
   }

   public final List<String> runCommand(String command) {
      synchronized(this) {
         List<String> outputLines = new ArrayList<>();
         if (com.d.b.a.b()) {
            if (shell == null) {
               getInstance();
            }

            com.d.a.b.a callback = new ShellOutputCollector(this, new String[]{command}, outputLines);

            try {
               com.d.a.a.a().a(callback);

               // poll until the command has finished
               while(!callback.d()) {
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
