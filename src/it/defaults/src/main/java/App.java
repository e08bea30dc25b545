import sub.inner.JDialog;

// Compiles only when both forms were converted and JKept.java, newer than Kept.jui, was kept.
public class App {
	JMain main = new JMain();
	JDialog dialog = new JDialog();
	String kept = JKept.KEPT;
}
