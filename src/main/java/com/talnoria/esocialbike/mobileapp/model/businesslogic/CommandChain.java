package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.os.Handler;

import com.talnoria.esocialbike.mobileapp.lib.bluetooth.Command;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.CommandManager;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Chain of commands for the classic (RFCOMM) link: one command per hex code, each answering to
 * its own handler. The caller polls and executes the commands one at a time.
 */
public class CommandChain {
    private static final String TAG = CommandChain.class.getSimpleName();

    private final Queue<Command> commandQueue = new LinkedList<>();

    /**
     * @param cmdManager  sends the commands
     * @param commands    hex command code -> handler receiving the converted answer
     * @param startIndex  number of commands of the chain to skip
     * @param parameters  hex command code -> parameter bytes sent after the code
     * @param sortByCode  true to run the commands by ascending code, false in the map's order
     */
    public CommandChain(CommandManager cmdManager, HashMap<String, Handler> commands, int startIndex, HashMap<String, Object> parameters, boolean sortByCode) {
        List<String> codes = new ArrayList<>(commands.keySet());
        if (sortByCode) {
            Collections.sort(codes);
        }
        for (int i = Math.max(startIndex, 0); i < codes.size(); i++) {
            String code = codes.get(i);
            Object parameter = parameters != null ? parameters.get(code) : null;
            commandQueue.add(new HexCommand(cmdManager, code, parameter instanceof byte[] ? (byte[]) parameter : null, commands.get(code)));
        }
    }

    public Queue<Command> getCommandQueue() {
        return commandQueue;
    }

    /**
     * A command identified by its hex code.
     */
    private static class HexCommand implements Command {
        private final CommandManager cmdManager;
        private final String code;
        private final byte[] parameter;
        private final Handler handler;

        HexCommand(CommandManager cmdManager, String code, byte[] parameter, Handler handler) {
            this.cmdManager = cmdManager;
            this.code = code;
            this.parameter = parameter;
            this.handler = handler;
        }

        @Override
        public void execute() {
            try {
                cmdManager.sendCommand(code, parameter, handler);
            } catch (InterruptedException e) {
                TalnoriaLogger.logError(TAG, "Command " + code + " interrupted", e);
                Thread.currentThread().interrupt();
                // reported as a connection problem
                handler.sendEmptyMessage(4);
            }
        }

        @Override
        public String getCommandName() {
            return code;
        }

        @Override
        public void onCommandExecuted(Handler handler, byte[] readBytes) {
            handler.obtainMessage(1, readBytes).sendToTarget();
        }
    }
}
