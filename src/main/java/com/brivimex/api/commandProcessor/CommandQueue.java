/*
 * Runs commands on the shared CommandProcessor one at a time. A valid command submitted while the
 * processor is idle runs at once; otherwise it waits in a first-in, first-out queue. The
 * constructor registers the queue as a FINISHED listener. Each FINISHED notification takes the
 * next waiting command and executes it, so queued commands run one after another from inside the
 * previous command's completion. Invalid commands are neither run nor queued; they get an error
 * reply instead.
 */
package com.brivimex.api.commandProcessor;

import com.miretra.logging.HeadwayLogger;
import com.brivimex.api.commands.ICommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.handlers2.CommandDispatcher;
import com.brivimex.api.responders.ICommandResponse;

import java.util.LinkedList;
import java.util.Queue;

public class CommandQueue implements CommandListener {


    private final CommandProcessor processor;

    private Queue<QueuedCommand> queue = new LinkedList<>();

    private CommandDispatcher executor;

    public CommandQueue(CommandDispatcher executor){
        processor = CommandProcessor.getInstance();
        processor.addListener(this);
        this.executor = executor;
    }

    @Override
    public void onPhase(CommandPhase phase) {
         if (phase.equals(CommandPhase.FINISHED)){
             QueuedCommand next = queue.poll();
             if (next != null) {
                 HeadwayLogger.info("Processing QUEUED Command: " + next.command.getCommandName());
                 // The next command starts inside the current notifyPhase call, so each finished
                 // command starts the one after it until the queue is empty.
                 processor.execute(executor, next.command, next.response);
             }
         }
    }

    @Override
    public CommandPhase getPhase() {
        return CommandPhase.FINISHED;
    }

    public void submit(ICommand cmd, ICommandResponse response){
        if (cmd.isValid()) {
            if (processor.isIdle()) {
                processor.execute(executor, (ServerCommand) cmd, response);
            } else {
                // A new build replaces any build still waiting, so the queue holds at most one
                // build, the newest.
                if ("build".equals(cmd.getCommandName()))
                    dropQueuedBuild();
                queue.add(new QueuedCommand(cmd, response));
                String qCmdList =" ";
                for (QueuedCommand qCmd : queue){
                    qCmdList= qCmdList.concat("   "+qCmd.command.getCommandName());
                }
                HeadwayLogger.info("Busy, QUEUED Commands now are: " + qCmdList);
            }
        } else {
            response.send("{\"Invalid Command\":\"" + cmd.getCommandName() + "\"}");
        }
    }

    private void dropQueuedBuild(){
        for (QueuedCommand qCmd : queue){
            if ("build".equals(qCmd.command.getCommandName())) {
                HeadwayLogger.info(" Removing extraneous Build command from command queue.");
                queue.remove(qCmd);
                // The loop stops right after the removal, so the for-each iterator never steps
                // over the modified queue.
                break;
            }
        }
    }

    class QueuedCommand {
        public QueuedCommand(ICommand command, ICommandResponse response) {
            this.command = (ServerCommand) command;
            this.response = response;
        }

        ServerCommand command;
        ICommandResponse response;
    }

}
