/*
 * Holds a named tree of layout nodes for one screen or dialog and turns it into scene2d actors.
 * fillStage and fillDialog walk the root's direct children and build images, buttons and tables;
 * fillTable then lays out each table's row nodes cell by cell, applying each node's style to its
 * Cell. Built actors are stored back in each node's actor field. The getters find them again by
 * name and type through findNode, and later builds reuse them, while tables are created anew and
 * refilled. refreshBadges walks the same tree to update notifier badges.
 */
package com.melriza.prismatoids.ui.layout;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.Stack;

public class LayoutContainer {

	/**
	 * The root is a dialog node or a container node with no parent; fillTable checks a table's
	 * parent for the container type.
	 */
	public LayoutContainer(String name, boolean dialog, int orientation) {
		this.name=name;
		root=new LayoutNode(null, dialog ? LayoutNode.NodeType.dialog: LayoutNode.NodeType.container);
		this.orientation=orientation;

	}
	
	public String getName() {
		return name;
	}
	public int getOrientation() {
		return orientation;
	}
	
	public LayoutNode getRoot() {
		return root;
	}

    /**
     * Walks the whole tree. Every node whose style names a notifier must already hold an
     * IconButton actor, or the cast fails.
     */
    public void refreshBadges() {
        Stack<LayoutNode> s=new Stack<LayoutNode>();
        s.push(root);
        while (!s.isEmpty()) {
            LayoutNode n=s.pop();
            if (n.style.notifier!=null) {
				((IconButton)(n.actor)).updateBadge();
            }
            for (LayoutNode ch : n.children) {
                s.push(ch);
            }
        }
    }


	public SelectBox<String> getSelectBox(String name) {
		LayoutNode n = findNode(root, name, LayoutNode.NodeType.select);
		// The node's actor is cast unchecked to a SelectBox of strings; the result is null when no
		// node matches or the node has no actor yet.
		return n!=null ? (SelectBox<String>)(n.actor) : null;
	}
	
	public Table getTable(String name) {
		LayoutNode n = findNode(root, name, LayoutNode.NodeType.table);
		return n!=null ? (Table)(n.actor) : null;
	}
	@Override public String toString() {
		return "LayoutContainer{" + "root=" + root + '}';
	}
	// DFS
	public LayoutNode findNode(LayoutNode root, String name, LayoutNode.NodeType nodeType) {
		// Children are pushed in order, so the last child is searched first. With duplicate names,
		// a match in a later sibling's subtree wins over an earlier one. Type and name must both
		// match, and unnamed nodes never match.
		Stack<LayoutNode> s = new Stack<LayoutNode>();
		s.push(root);
		while (!s.isEmpty()) {
			LayoutNode n=s.pop();
			if (n.nodeType==nodeType && n.name!=null && n.name.equals(name)) {
				return n;
			}
			for (LayoutNode ch : n.children) {
				s.push(ch);
			}
		}
		return null;
	}

	public Image getImage(String name) {
		LayoutNode n = findNode(root, name, LayoutNode.NodeType.image);
		return n!=null ? (Image)(n.actor) : null;
	}

	public Label getLabel(String name) {
		LayoutNode n = findNode(root, name, LayoutNode.NodeType.label);
		return n!=null ? (Label)(n.actor) : null;
	}

	/**
	 * A new Table is made on each call, and fillTable stores it in the node, replacing any earlier
	 * one.
	 */
	private void buildTable(LayoutClickListener clicker, LayoutNode n) {
		Skin skin=LayoutManager.getSkin(this,n.style.skin);
		Table table=new Table(skin);

		fillTable(clicker,n,table);
		
	}

	public Button getButton(String name) {
		LayoutNode n = findNode(root, name, LayoutNode.NodeType.button);
		return n!=null ? (Button)(n.actor) : null;
	}
	
	public ScrollPane getScrollPane(String name) {
		LayoutNode n = findNode(root, name, LayoutNode.NodeType.scrollPane);
		return n!=null ? (ScrollPane)(n.actor) : null;
	}

	/**
	 * Only the direct children of the root are used. Tables named contents or buttons fill the
	 * dialog's own tables; a table of any other name is built as a row of its own below them.
	 */
	public void fillDialog(Dialog dialog, LayoutClickListener clicker) {
		for (LayoutNode n : root.children) 
			switch (n.nodeType) {
				case table :
					Table table=null;

					if (n.name.equals("contents"))
						table=dialog.getContentTable();
					if (n.name.equals("buttons"))
						table=dialog.getButtonTable();
					if (table==null) {
						table=new Table(LayoutManager.getSkin(this,n.style.skin));
						dialog.row();
						dialog.add(table);
					}
					fillTable(clicker, n, table);
					break;
				case button:
					buildButton(clicker, n);
					// Dialog.button makes the node's name the result object that the dialog
					// receives when this button is clicked.
					dialog.button((Button)(n.actor), n.name);
			}

		// Each root attribute maps a key name, read with Input.Keys.valueOf, to a result object
		// for Dialog.key, so pressing that key gives the dialog that result.
		if (root.attributes!=null)
			for (String key : root.attributes.keySet())
				dialog.key(Input.Keys.valueOf(key), root.attributes.get(key));
	}

	public void fillStage(LayoutClickListener clicker, Stage stage) {
		// Only image, table and button children are added to the stage; other node types are
		// skipped.
		for (LayoutNode n : root.children)
			switch (n.nodeType) {
			case image:
				buildImage(n);
				stage.addActor(n.actor);
				break;
			case table:
				buildTable(clicker, n);
				stage.addActor(n.actor);
				break;
			case button:
				buildButton(clicker, n);
				stage.addActor(n.actor);
				break;
			}
	}

	private void buildImage(LayoutNode n) {
		// Images are created once, using the node's name as the drawable name in the skin.
		if (n.actor==null) {
			Skin skin=LayoutManager.getSkin(this,n.style.skin);
			n.actor=new Image(skin,n.name);
		}
	}



	/**
	 * Actors are built once and reused; the click listener of the latest build replaces the one
	 * an earlier build added, so each click reaches one listener.
	 */
	private void buildButton(LayoutClickListener clicker, LayoutNode n) {
		
		if (n.actor==null) {
			Button button=null;
			Skin skin=LayoutManager.getSkin(this,n.style.skin);
	
			String style=n.style.style;
			// A null or button type gives a plain Button. The style falls back to default, and for
			// imageButton to the node's name.
			if (n.buttonType==null || n.buttonType.equals("button")) {
				button=new Button(skin, style!=null ? style : "default");
			}
			if (n.buttonType!=null && n.buttonType.equals("iconButton")) {
				button=new IconButton(this, n);
			}
			if (n.buttonType!=null && n.buttonType.equals("imageButton")) {
				button=new ImageButton(skin, style!=null ? style : n.name);
			}
			if (n.buttonType!=null && n.buttonType.equals("textButton")) {
				button=new TextButton(n.text,skin,style!=null ? style :"default");
			}
			if (n.buttonType!=null && n.buttonType.equals("imageTextButton")) {
				button=new ImageTextButton(n.text,skin,style!=null ? style :"default");
			}
			n.actor=button;
		}
		
		// Listeners are copied to an array first, so removing them does not disturb the iteration.
		for (EventListener old : n.actor.getListeners().toArray(EventListener.class))
			if (old instanceof LayoutClickListener) n.actor.removeListener(old);
		n.actor.addListener(clicker);
	}

	private void fillTable(LayoutClickListener clicker, LayoutNode n, Table table) {
		// Clearing first lets a table be refilled; cached child actors are re-added to fresh
		// cells.
		table.clearChildren();
		n.actor=table;

		if (n.style.fillParent!=null)
			table.setFillParent(n.style.fillParent);

		// Each side's padding is applied after the overall padding, so it overrides that side.
		if (n.style.padding!=null)
			table.pad(n.style.padding);
		if (n.style.padBottom!=null)
			table.padBottom(n.style.padBottom);
		if (n.style.padTop!=null)
			table.padTop(n.style.padTop);
		if (n.style.padLeft!=null)
			table.padLeft(n.style.padLeft);
		if (n.style.padRight!=null)
			table.padRight(n.style.padRight);
		
		// Alignment is read only for tables whose parent node has the container type, and the
		// parent must be set.
		if (n.parent.nodeType == LayoutNode.NodeType.container && n.style.align!=null)
			table.align(LayoutParser.parseAlignment(n.style.align));

		for (LayoutNode row : n.children) {

			// Only row nodes make rows; any other child of a table node is ignored.
			if (row.nodeType != LayoutNode.NodeType.row)
				continue;

			for (LayoutNode cell : row.children) {

				switch (cell.nodeType) {
				case image:

					buildImage(cell);
					
					break;
				case table:
					
					buildTable(clicker, cell);

					break;
				case button:
					
					buildButton(clicker,cell);

					
					break;
				case dialog:
					break;
				case label:
					// Labels are built once; a textId is resolved through LayoutManager with the
					// plain text passed alongside.
					if (cell.actor==null) {
						Skin skin=LayoutManager.getSkin(this,cell.style.skin);
						String text = cell.text;
						if (cell.textId!=null)
							text=LayoutManager.getText(cell.textId,text);
	
						Label label = new Label(text, skin, cell.style.style);
						cell.actor=label;
	
						label.setWrap(cell.style.wrapFlag);
					}
					break;

				case row:
					break;
				case container:
					break;
				case select:
					// Select boxes are built once, so their item list and click listener are set
					// only on the first build.
					if (cell.actor==null) {
						Skin skin=LayoutManager.getSkin(this,cell.style.skin);
						SelectBox<String> select = new SelectBox<String>(skin, cell.style.style);
						cell.actor=select;
						select.setItems(cell.options);
						select.addListener(clicker);
					}
					break;
				case scrollPane:
					
					// The ScrollPane is created with whatever actor its first child node holds at
					// that time. The child table is then rebuilt and set as the widget on every
					// fill, so the pane shows the current table; a first child node is required.
					if (cell.actor==null) {
						Skin skin=LayoutManager.getSkin(this,cell.style.skin);
						String style=cell.style.style;
						cell.actor=new ScrollPane(cell.children.get(0).actor, skin, style!=null ? style : "default");
					}
					buildTable(clicker, cell.children.get(0));
					((ScrollPane)(cell.actor)).setWidget(cell.children.get(0).actor);
					break;
				}
				// Every cell type reaches this add, using whatever actor the node holds.
				Cell c=table.add(cell.actor);
				// Size, minimum, maximum and preferred sizes are pairs that LayoutParser splits
				// into width and height.
				if (cell.style.size!=null)
					c.size(LayoutParser.parseWidth(cell.style.size), LayoutParser.parseHeight(cell.style.size));
				
				if (cell.style.minSize!=null)
					c.minSize(LayoutParser.parseWidth(cell.style.minSize), LayoutParser.parseHeight(cell.style.minSize));
				
				if (cell.style.maxSize!=null)
					c.maxSize(LayoutParser.parseWidth(cell.style.maxSize), LayoutParser.parseHeight(cell.style.maxSize));
				
				if (cell.style.prefSize!=null)
					c.prefSize(LayoutParser.parseWidth(cell.style.prefSize), LayoutParser.parseHeight(cell.style.prefSize));
				
				// not applicable to nested tables.
				if (cell.nodeType != LayoutNode.NodeType.table) {
				
					// A nested table's padding is applied inside it by its own fillTable, so
					// adding it here as cell padding would count it twice.
					if (cell.style.padding!=null) {
						c.pad(cell.style.padding);
					}
					if (cell.style.padBottom!=null) {
						c.padBottom(cell.style.padBottom);
					}
					if (cell.style.padTop!=null) {
						c.padTop(cell.style.padTop);
					}
					if (cell.style.padLeft!=null) {
						c.padLeft(cell.style.padLeft);
					}
					if (cell.style.padRight!=null) {
						c.padRight(cell.style.padRight);
					}
				}
				if (cell.style.space!=null) {
					c.space(cell.style.space);
				}
				if (cell.style.spaceBottom!=null) {
					c.spaceBottom(cell.style.spaceBottom);
				}
				if (cell.style.spaceTop!=null) {
					c.spaceTop(cell.style.spaceTop);
				}
				if (cell.style.spaceLeft!=null) {
					c.spaceLeft(cell.style.spaceLeft);
				}
				if (cell.style.spaceRight!=null) {
					c.spaceRight(cell.style.spaceRight);
				}

				// fill, expand and uniform take true for both axes, or X or Y for one axis,
				// matched case-insensitively; any other value is ignored.
				if (cell.style.fill!=null) {
					if (cell.style.fill.equalsIgnoreCase("true")) c.fill();
					if (cell.style.fill.equalsIgnoreCase("X")) c.fillX();
					if (cell.style.fill.equalsIgnoreCase("Y")) c.fillY();
				}
				if (cell.style.expand!=null) {
					if (cell.style.expand.equalsIgnoreCase("true")) c.expand();
					if (cell.style.expand.equalsIgnoreCase("X")) c.expandX();
					if (cell.style.expand.equalsIgnoreCase("Y")) c.expandY();
				}
				if (cell.style.uniform!=null) {
					if (cell.style.uniform.equalsIgnoreCase("true")) c.uniform();
					if (cell.style.uniform.equalsIgnoreCase("X")) c.uniformX();
					if (cell.style.uniform.equalsIgnoreCase("Y")) c.uniformY();
				}
				if (cell.style.align!=null) {
					c.align(LayoutParser.parseAlignment(cell.style.align));
				}
				// A colspan of 0 or less leaves the cell's default span.
				if (cell.style.colspan>0) {
					c.colspan(cell.style.colspan);
				}
				if (cell.style.scaling!=null) {
					float scaleX=LayoutParser.parseWidth(cell.style.scaling);
					float scaleY=LayoutParser.parseHeight(cell.style.scaling);
					// Labels scale their font and select boxes scale themselves. Other actors get
					// a minimum cell size of their preferred size times the scale, e.g. a
					// preferred width of 100 at scale 1.5 gives a minimum of 150. Icon buttons are
					// left out because their constructor already scales the icon, text and badge.
					switch (cell.nodeType) {
						case label:
							((Label)cell.actor).setFontScale(scaleX,scaleY);
							break;
						case select:
							((SelectBox)cell.actor).setScale(scaleX,scaleY);
							break;
						default:
							if (cell.buttonType==null || !cell.buttonType.equals("iconButton")) {
								c.minWidth(c.getPrefWidth() * scaleX);
								c.minHeight(c.getPrefHeight() * scaleY);
							}
					}
				}
				// A bound cell's actor position is computed by LayoutParser against this container
				// and set on the cell.
				if (cell.binding!=null) {
					Vector2 v=LayoutParser.computePosition(cell,this);
					c.setActorX(v.x);
					c.setActorY(v.y);
				}

			}
			
			// Each row node ends with a table row, so rows map one to one onto table rows.
			table.row();
		}
	}




	/**
	 * Name that LayoutDialog.resize uses to reload this layout through LayoutManager.
	 */
	private String name;

	private LayoutNode root;

	/**
	 * Orientation 1 marks a landscape layout, 2 a portrait layout and 0 either, as LayoutManager
	 * loads them; LayoutDialog.resize checks it.
	 */
	private int orientation=0;	// orientation of the device the layout is for

}
