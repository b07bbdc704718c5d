package village

import app.actor.command.ActorCommand
import kotlin.reflect.KClass

/**
 * Runs an actor's commands one at a time and keeps currentCommand and currentType in step, falling
 * back to a private EmptyCommand when idle.
 */
internal class CommandQueue(private val script: ScriptSpineActor) {
  private val commands = mutableListOf<ActorCommand>()
  private val pendingCommands = mutableListOf<ActorCommand>()

  var currentType: KClass<*> = EmptyCommand::class
    private set

  var currentCommand: ActorCommand = EmptyCommand(script)
    private set

  fun addCommand(cmd: ActorCommand): Boolean {
    return commands.add(cmd)
  }

  fun insertCommands(index: Int, cmds: List<ActorCommand>): Boolean {
    return commands.addAll(index, cmds)
  }

  fun addCommands(cmds: List<ActorCommand>): Boolean = commands.addAll(cmds)

  fun addPendingCommand(cmd: ActorCommand): Boolean {
    return pendingCommands.add(cmd)
  }

  fun flushPendingCommands(insertAtTheFront: Boolean = true) {
    // A true flag puts the pending commands first and false puts them at the end of the queue.
    val insertIndex = if (insertAtTheFront) 0 else commands.size
    commands.addAll(insertIndex, pendingCommands)
    pendingCommands.clear()
  }

  fun ensureCurrentStarted() {
    // Despite the name, an unfinished current command is finished here, not started.
    if (!currentCommand.isFinished()) currentCommand.finish()
  }

  fun hasNoCommands(): Boolean {
    return commands.isEmpty()
  }

  /** The commands waiting, next first. */
  val queuedCommands: List<ActorCommand>
    get() = commands

  /** Nothing runs and nothing waits. */
  val isIdle: Boolean
    get() = currentType == EmptyCommand::class && commands.isEmpty()

  /**
   * Looks only at the run of commands at the head that are instances of type; the first command of
   * another type ends the search.
   */
  fun peekLeadingCommand(type: KClass<*>): ActorCommand? = commands.takeWhile {
    type.isInstance(it)
  }.lastOrNull()

  /**
   * With force false, a running real command blocks the switch; a running EmptyCommand never does.
   */
  fun advance(force: Boolean = true): Boolean {
    if (!currentCommand.isFinished()) {
      if (!force && currentType != EmptyCommand::class) {
        return false
      }
      currentCommand.finish()
    }

    while (true) {
      if (commands.isEmpty()) {
        // In autonomous mode an empty queue first asks aiFunc to refill it, or calls resetState
        // when there is no aiFunc.
        if (script.autonomous) {
          (script.aiFunc?.invoke(script) ?: script.resetState())
        }

        if (commands.isEmpty()) {
          // Already idle, so the switch is skipped and onStateChanged is not fired a second time.
          if (currentType == EmptyCommand::class) {
            return false
          }

          switchTo(EmptyCommand(script))
          return false
        }
      }

      val nextCmd = commands.removeFirst()
      switchTo(nextCmd)
      // A command that finishes inside execute is skipped and the loop takes the next one, so
      // advance returns true only for a command that is still running.
      if (currentCommand.isFinished()) continue

      return true
    }
  }

  fun hasCommandMatching(predicate: (ActorCommand) -> Boolean = { true }): Boolean {
    return commands.any(predicate)
  }

  fun clear() {
    commands.clear()
  }

  /** Drops every command waiting, pending ones too; the current one runs on. */
  fun reset() {
    commands.clear()
    pendingCommands.clear()
  }

  /** Drops the waiting commands that match. */
  fun removeAll(predicate: (ActorCommand) -> Boolean): Boolean = commands.removeAll(predicate)

  fun removeIf(predicate: (ActorCommand) -> Boolean): Boolean = removeAll(predicate)

  fun switchTo(cmd: ActorCommand) {
    cmd.actor = script
    currentCommand = cmd

    // A command whose type is left as the base ActorCommand is tracked by its runtime class
    // instead.
    currentType = cmd.type.takeUnless { it == ActorCommand::class } ?: cmd::class
    script.onStateChanged(currentCommand)

    // onStateChanged runs before execute, so listeners see the new command before it acts.
    currentCommand.execute()
  }

  fun update(dt: Float) {
    // Keeps stepping for as long as each command finishes during its update, so several instant
    // commands can run in one frame.
    do {
      if (currentCommand.isFinished() || currentType == EmptyCommand::class) {
        // Note: when there is no command in the queue, we attempt to switch to
        // EmptyCommand.
        // This is done to make sure we call onStateChanged when needed.
        val switched = advance(true)
        // If no more commands, stay with the EmptyCommand.
        if (!switched) {
          return
        }
      }

      currentCommand.update(dt)
    } while (currentCommand.isFinished())
  }

  /**
   * Placeholder for an idle queue; currentType pointing at this class is what marks the actor as
   * having nothing to do.
   */
  private class EmptyCommand(script: ScriptSpineActor) : ActorCommand() {
    private val label = "empty"

    init {
      actor = script
    }

    override fun describe(): String = label
  }
}
