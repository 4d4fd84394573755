/*
 * Runs shell commands by starting one su or sh process, writing every non-null command to its
 * standard input one per line followed by exit, and collecting the exit status with standard
 * output and error. Every overload funnels into the String[] form, defaulting isNeedResultMsg to
 * true and passing a null list on as a null array. The returned code is the shell's exit status,
 * or -1 when there are no commands or when starting, writing or reading fails.
 */
package com.brameza.synjonessportsbracelet.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public final class ShellUtils {
    private ShellUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Outcome of one call: result is the exit status or -1, and both messages are null when output
     * was not requested or not collected.
     */
    public static class CommandResult {
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    public static CommandResult execCmd(String command, boolean isRoot) {
        return execCmd(new String[]{command}, isRoot, true);
    }

    public static CommandResult execCmd(List<String> commands, boolean isRoot) {
        // A null list passes on as null, so the main overload returns -1 instead of throwing.
        return execCmd(commands == null ? null : commands.toArray(new String[]{}), isRoot, true);
    }

    public static CommandResult execCmd(String[] commands, boolean isRoot) {
        return execCmd(commands, isRoot, true);
    }

    public static CommandResult execCmd(String command, boolean isRoot, boolean isNeedResultMsg) {
        return execCmd(new String[]{command}, isRoot, isNeedResultMsg);
    }

    public static CommandResult execCmd(List<String> commands, boolean isRoot, boolean isNeedResultMsg) {
        return execCmd(commands == null ? null : commands.toArray(new String[]{}), isRoot, isNeedResultMsg);
    }

    public static CommandResult execCmd(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
        int result = -1;
        if (commands == null || commands.length == 0) {
            // Nothing is started for null or empty input, so no shell runs.
            return new CommandResult(result, null, null);
        }
        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        DataOutputStream os = null;
        try {
            // isRoot chooses su over sh; all commands run inside this one process, so a cd or
            // variable set by one command carries into the next.
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped, so an array holding only nulls still starts the shell
                // and sends just exit.
                if (command == null) continue;
                os.write(command.getBytes());
                os.writeBytes("\n");
                os.flush();
            }
            // Without the trailing exit the shell would keep waiting on stdin and the reads below
            // would never reach end of stream.
            os.writeBytes("exit\n");
            os.flush();
            // Both outputs are read while the shell runs, stderr on its own thread, so output larger
            // than a pipe holds cannot block the shell before it exits. Lines are appended without
            // separators, so multi-line output comes back as one joined string.
            final StringBuilder outText = new StringBuilder();
            final StringBuilder errText = new StringBuilder();
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8"));
            final BufferedReader errReader = errorResult;
            Thread errThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String line;
                        while ((line = errReader.readLine()) != null) errText.append(line);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            errThread.start();
            String line;
            while ((line = successResult.readLine()) != null) outText.append(line);
            // Joining before waitFor ensures errText is complete before it is copied out.
            errThread.join();
            result = process.waitFor();
            if (isNeedResultMsg) {
                successMsg = outText;
                errorMsg = errText;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure; destroy() also stops a shell left running after an
            // exception.
            CloseUtils.closeIO(os, successResult, errorResult);
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(result, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null : errorMsg.toString());
    }
}
