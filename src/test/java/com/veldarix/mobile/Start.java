package com.veldarix.mobile;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start: starts the server replacement on 127.0.0.1 and points the client at it, launches the
 * launcher activity through the manifest and the real application under Robolectric, then reads lines from standard input and, after each, prints the current activity
 * and its visible views. Lines: tap ID|TEXT, hold ID|TEXT, type ID TEXT, back, menu ID, allow, show, quit.
 * Not a test: surefire does not pick it up; run it with exec:java (README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        LocalServer.start();
        Driver app = new Driver();
        app.show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] word = line.trim().split("\\s+", 3);
            try {
                switch (word[0]) {
                    case "tap": app.tap(line.trim().substring(3).trim()); break;
                    case "hold": app.hold(line.trim().substring(4).trim()); break;
                    case "type": app.type(word[1], word.length > 2 ? word[2] : ""); break;
                    case "back": app.back(); break;
                    case "menu": app.menu(word[1]); break;
                    case "allow": app.allow(); break;
                    case "show": case "": break;
                    case "quit": return;
                    default: System.out.println("lines: tap ID|TEXT, hold ID|TEXT, type ID TEXT, back, menu ID, allow, show, quit");
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            try {
                app.settle();
                app.show();
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
    }
}
