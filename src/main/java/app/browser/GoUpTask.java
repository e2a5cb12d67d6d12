/*
 * Moves the browser one folder up when run.
 */
package app.browser;

final class GoUpTask implements Runnable {

    private final AddMediaScreen browser;
    GoUpTask(AddMediaScreen browser) { this.browser = browser; }

    // goes to the parent folder
    public final void run() {
        // Cuts after the second-last slash: for "/a/b/" the search starts at index 3, finds 2 and
        // yields "/a/".
        browser.navigate(AddMediaScreen.getPath(browser).toString().substring(0, AddMediaScreen.getPath(browser).toString().lastIndexOf('/', AddMediaScreen.getPath(browser).length() - 2) + 1));
    }
}
