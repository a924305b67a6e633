package com.brivimex.api.commandProcessor;

import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.handlers2.CommandDispatcher;
import com.brivimex.api.responders.ICommandResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Executes ServerCommands one command at a time and notifies the registered listeners
 * when a command starts and finishes.
 * Is a singleton, obtained through getInstance().
 */
public class CommandProcessor {

    private List<CommandListener> listeners = new ArrayList<>();

    private static CommandProcessor instance;

    private boolean idle = true;

    private CommandProcessor() {
    }


    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static CommandProcessor getInstance() {
        if (instance == null) instance = new CommandProcessor();
        return instance;
    }

    public boolean isIdle(){
        return idle;
    }

    /**
     * A failure in dispatch is only printed. FINISHED is always notified and idle is reset. A
     * FINISHED listener may start another execute before idle becomes true.
     */
    public void execute(CommandDispatcher executor, ServerCommand command, ICommandResponse response){
        idle=false;

        notifyPhase(CommandPhase.START);

        try {
            executor.dispatch(command, response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyPhase(CommandPhase.FINISHED);

        idle=true;
    }


    //notifies all listeners about the new execution phase (START/FINISHED)
    public void notifyPhase(CommandPhase phase) {
        // This iterates over a copy, so listeners added during notification do not disturb the
        // loop.
        for (CommandListener l : new ArrayList<>(listeners)) {
            switch (l.getPhase()) {
                // ANY listeners get each phase once.
                case ANY:
                    l.onPhase(phase);
                    break;
                case FINISHED:
                    if (phase == CommandPhase.FINISHED) l.onPhase(phase);
                    break;
                case START:
                    if (phase == CommandPhase.START) l.onPhase(phase);
                    break;
            }
        }
    }


    public void addListener(CommandListener listener) {
        listeners.add(listener);
    }
}
