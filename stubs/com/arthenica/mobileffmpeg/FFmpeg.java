/*
 * Stand-in for mobile-ffmpeg's FFmpeg (that library is not served): runs the machine's ffmpeg
 * with the command's whitespace-separated arguments and stdin closed, and keeps its exit code and
 * output.
 */
package com.arthenica.mobileffmpeg;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FFmpeg {

    private static int lastReturnCode;
    private static String lastCommandOutput = "";
    private static Process running;

    public static int execute(String command) {
        List<String> arguments = new ArrayList<>();
        arguments.add("ffmpeg");
        // The command is split on whitespace only, so a quoted argument that contains spaces is
        // broken apart here, unlike mobile-ffmpeg, which keeps quoted arguments whole.
        arguments.addAll(Arrays.asList(command.trim().split("\\s+")));
        try {
            Process process = new ProcessBuilder(arguments).redirectErrorStream(true).start();
            running = process;
            process.getOutputStream().close();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(output);
            }
            int exitCode = process.waitFor();
            lastCommandOutput = output.toString();
            lastReturnCode = running == null ? Config.RETURN_CODE_CANCEL : exitCode;
        } catch (Exception e) {
            lastCommandOutput = String.valueOf(e.getMessage());
            lastReturnCode = 1;
        } finally {
            running = null;
        }
        return lastReturnCode;
    }

    public static void cancel() {
        Process process = running;
        running = null;
        if (process != null) {
            process.destroy();
        }
    }

    public static int getLastReturnCode() {
        return lastReturnCode;
    }

    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }
}
