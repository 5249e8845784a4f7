package app.logging;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/** Logging for lazy people. */
public final class CrashReporter {
  /** Log a debug message with optional format args. */
  public static void debug(String message, Object... args) {
    // Every static call goes through FOREST, which forwards it to each planted tree.
    FOREST.debug(message, args);
  }

  /** Log an error exception. */
  public static void error(Throwable t) {
    FOREST.error(t);
  }

  /** Log a verbose message with optional format args. */
  public static void verbose(String message, Object... args) {
    FOREST.verbose(message, args);
  }

  /** Log a verbose exception. */
  public static void verbose(Throwable t) {
    FOREST.verbose(t);
  }

  /** Log a warning message with optional format args. */
  public static void warn(String message, Object... args) {
    FOREST.warn(message, args);
  }

  /**
   * Adds a tree that receives all later log calls. Null is rejected. FOREST itself is refused
   * because it would forward to itself without end. A tree planted twice gets each message twice.
   */
  public static void plant(Tree tree) {
    if (tree == null) {
      throw new NullPointerException("tree == null");
    }
    if (tree == FOREST) {
      throw new IllegalArgumentException("Cannot plant Timber into itself.");
    }
    // Copy-on-write. The array is rebuilt under the lock and published through the volatile field,
    // so log calls iterate a stable snapshot without locking.
    synchronized (trees) {
      trees.add(tree);
      forestAsArray = trees.toArray(new Tree[trees.size()]);
    }
  }

  public static abstract class Tree {
    final ThreadLocal<String> explicitTag = new ThreadLocal<>();

    /**
     * An explicit tag applies to one message only and is cleared once read.
     */
    String getTag() {
      String tag = explicitTag.get();
      if (tag != null) {
        explicitTag.remove();
      }
      return tag;
    }

    /** @deprecated Override {@link #isLoggable(String, int)} instead. */
    @Deprecated protected boolean isLoggable(int priority) {
      return true;
    }

    /**
     * Return whether a message at {@code priority} or {@code tag} should be logged.
     */
    protected boolean isLoggable(String tag, int priority) {
      // The default delegates to the deprecated overload, so subclasses that override only the old
      // method still filter.
      return isLoggable(priority);
    }

    /** Log a debug message with optional format args. */
    public void debug(String message, Object... args) {
      prepareLog(Log.DEBUG, null, message, args);
    }

    /** Log an error exception to wherever */
    public void error(Throwable t) {
      prepareLog(Log.ERROR, t, null /* message */);
    }

    /** Log a verbose message with optional format args. */
    public void verbose(String message, Object... args) {
      prepareLog(Log.VERBOSE, null, message, args);
    }

    /** Log a verbose exception. */
    public void verbose(Throwable t) {
      prepareLog(Log.VERBOSE, t, null /* message */);
    }

    /** Log a warning message with optional format args. */
    public void warn(String message, Object... args) {
      prepareLog(Log.WARN, null, message, args);
    }

    private void prepareLog(int priority, Throwable t, String message, Object... args) {
      // Consume tag even when message is not loggable so that next message is correctly tagged.
      String tag = getTag();

      if (!isLoggable(tag, priority)) {
        return;
      }
      // An empty message counts as no message, so an exception on its own logs just its stack
      // trace.
      if (message != null && message.length() == 0) {
        message = null;
      }
      if (message == null) {
        if (t == null) {
          return; // Swallow message if it's null and there's no throwable.
        }
        message = stackTraceToString(t);
      } else {
        // Formatting happens only when args are given, so a message with a literal '%' and no args
        // passes through unchanged.
        if (args != null && args.length > 0) {
          message = formatMessage(message, args);
        }
        if (t != null) {
          // When there is both a message and an exception, the stack trace is appended after a
          // newline.
          message += "\n" + stackTraceToString(t);
        }
      }

      log(priority, tag, message, t);
    }

    /** Formats a log message with optional arguments. */
    protected String formatMessage(String message, Object[] args) {
      return String.format(message, args);
    }

    private String stackTraceToString(Throwable t) {
      // 256 is only the starting buffer size; the writer grows as needed.
      StringWriter sw = new StringWriter(256);
      PrintWriter pw = new PrintWriter(sw, false);
      t.printStackTrace(pw);
      pw.flush();
      return sw.toString();
    }

    /**
     * Write a log message to its destination. Called for all level-specific methods by default.
     *
     * @param priority Log level. See {@link Log} for constants.
     * @param tag Explicit or inferred tag. May be {@code null}.
     * @param message Formatted log message. May be {@code null}, but then {@code t} will not be.
     * @param t Accompanying exceptions. May be {@code null}, but then {@code message} will not be.
     */
    protected abstract void log(int priority, String tag, String message, Throwable t);
  }

  private static final Tree[] EMPTY_TREES = new Tree[0];

  private static final List<Tree> trees = new ArrayList<>();

  /**
   * Starts empty, so a log call made before any plant reaches no tree.
   */
  static volatile Tree[] forestAsArray = EMPTY_TREES;

  /**
   * Dispatcher tree. Every level method is overridden to forward, so its own log() is never
   * expected to run.
   */
  private static final Tree FOREST = new Tree() {
    @Override protected void log(int priority, String tag, String message, Throwable t) {
      throw new AssertionError("Missing override for log method.");
    }

    @Override public void debug(String message, Object... args) {
      // Iterates the snapshot taken at call time, so a tree planted during the loop receives only
      // later messages.
      for (Tree tree : forestAsArray) {
        tree.debug(message, args);
      }
    }

    @Override public void error(Throwable t) {
      for (Tree tree : forestAsArray) {
        tree.error(t);
      }
    }

    @Override public void verbose(String message, Object... args) {
      for (Tree tree : forestAsArray) {
        tree.verbose(message, args);
      }
    }

    @Override public void verbose(Throwable t) {
      for (Tree tree : forestAsArray) {
        tree.verbose(t);
      }
    }

    @Override public void warn(String message, Object... args) {
      for (Tree tree : forestAsArray) {
        tree.warn(message, args);
      }
    }
  };
}
