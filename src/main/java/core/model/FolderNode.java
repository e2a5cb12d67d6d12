package core.model;

import java.util.Vector;

/**
 * One entry of the site's folder tree: type 0 folder, 1 file, 2 link, 3 search, 4 prepared
 * search. The target is the folder name plus '/' or the entry's url.
 */
public final class FolderNode
{
	public final String getName() { return name; }

	public final void setName(String name) { this.name = name; }

	public final String getTarget() { return target; }

	public final void setTarget(String target) { this.target = target; }

	public final int getType() { return type; }

	public final void setType(int type) { this.type = type; }

	public final boolean isMarked() { return marked; }

	public final void setMarked(boolean marked) { this.marked = marked; }

	/**
	 * Returns the node's own Vector, so adding to it changes the tree.
	 */
	public final Vector getChildren() { return children; }

	private String name;
	private String target;
	private int type;
	private boolean marked;
	/**
	 * Created empty with the node and never replaced, so never null.
	 */
	private final Vector children = new Vector();
}
