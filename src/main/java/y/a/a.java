package y.a;

/**
 * Abort handler that is attached to a graph as data and checked by algorithms
 * to find out whether they should stop.
 */
public class a {
	/**
	 * Key under which the handler is attached to a graph.
	 */
	public static final Object a = "y.algo.AbortHandler.ABORT_HANDLER_DPKEY";

	// Returned for graphs without an attached handler; never requests an abort.
	private static final a c = new a(){
		public boolean a(){return false;}
	};

	private volatile boolean d;
	private volatile long e;
	private volatile boolean f;
	private volatile long g_3;
	private volatile long h = System.currentTimeMillis();
	public static boolean b;

	/**
	 * Returns true if an abort has been requested or the soft time limit has passed.
	 * Throws {@link c} once the hard time limit has passed.
	 */
	public boolean a()
	{
		boolean stop  = d;
		boolean hard  = f;
		
		// Limits are milliseconds since creation; zero or below disables one. With soft 1000 and
		// hard 5000, a check at 2000 returns true and one at 6000 throws c.
		if (!stop){
			long timeLimit = e;
			long hardLimit = g_3;
			long elapsed = timeLimit <= 0L && hardLimit <= 0L ? 0L : System.currentTimeMillis() - h;
			hard = elapsed > hardLimit && hardLimit > 0L;
			stop = hard || elapsed > timeLimit && timeLimit > 0L;
		}
		if (!stop){
			return false;
		}
		// The hard limit wins, so once it has passed the caller gets c instead of a result.
		if (hard)
		{
			throw new c();
		}
		return true;
	}

	public static void a(y.b.h graph){
		if(c(graph)){
			graph.e_(a);
		}
	}

	/**
	 * Never returns null; graphs without a handler get the shared handler that never aborts.
	 */
	public static a b(y.b.h graph){
		a handler = e(graph);
		return handler == null ? c : handler;
	}
	
	/**
	 * Attaches source's handler to target so both share its flags and limits; nothing happens if
	 * source has none or target is null.
	 */
	public static void a(y.b.h source, y.b.h target){
		a handler = e(source);
		if(handler != null && target != null){
			a(target, handler);
		}
	}

	public static boolean c(y.b.h graph){
		return e(graph) != null;
	}

	/**
	 * False when no handler is attached; may throw c like a().
	 */
	public static boolean d(y.b.h graph){
		a handler = e(graph);
		return handler != null && handler.a();
	}

	private static a e(y.b.h graph){
		y.b.c provider = graph.c(a);
		return provider == null ? null : (a) provider.a(graph);
	}

	private static void a(y.b.h graph, a handler){
		y.b.c provider = y.e.g.a(handler);
		graph.a(a, provider);
	}
}
