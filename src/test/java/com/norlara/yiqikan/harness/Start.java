package com.norlara.yiqikan.harness;

import glasses.Glasses;
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (the ./start script runs main): the app under Robolectric from its launcher
 * activity, driven by commands from stdin or a script file, one per line ({@link Phone#run}).
 * Command results go to stdout; Robolectric's and the app's output to target/start.log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Glasses.Radio.class, Glasses.Scan.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final String END = "\u0000end";

    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty("harness.script", args[0]);
        PrintStream out = System.out;
        PrintStream log = new PrintStream(new FileOutputStream("target/start.log"), true, "UTF-8");
        System.setOut(log);
        System.setErr(log);
        Result r = JUnitCore.runClasses(Start.class);
        for (Failure f : r.getFailures()) out.println("error: " + f.getException() + " (see target/start.log)");
        for (Failure f : r.getFailures()) log.println(f.getTrace());
        out.flush();
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        String script = System.getProperty("harness.script");
        boolean echo = script != null || System.console() == null;
        InputStream in = script != null ? new FileInputStream(script) : System.in;
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) lines.put(l);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(END);
        }, "commands");
        reader.setDaemon(true);
        reader.start();

        Phone phone = new Phone();
        out.print(phone.run("restart"));
        while (true) {
            if (!echo) out.print("> ");
            String line;
            // while no command comes, the app keeps running
            while ((line = lines.poll(50, TimeUnit.MILLISECONDS)) == null) phone.settle(0);
            if (line.equals(END)) break;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (echo) out.println("> " + line);
            out.print(phone.run(line));
        }
        phone.close();
    }
}
