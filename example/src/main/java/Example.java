import dialogs.JAbout;

/**
 * Uses the classes that the juic goal generates from MainWindow.jui and dialogs/About.jui.
 */
public class Example {
	public static void main(String[] args) {
		System.out.println(new JMainWindow() + " " + new JAbout());
	}
}
