package com.bralelix.wakelockdetector.support;

import java.util.List;

final class ShellOutputCollector extends com.d.a.b.a {
   final ShellRunner owner;
   final List output;

   ShellOutputCollector(ShellRunner shellRunner, String[] command, List output) {
      super(command);
      this.owner = shellRunner;
      this.output = output;
   }

   @Override
   public final void a(int process, String line) {
      this.output.add(line);
      super.a(process, line);
   }
}
