package app.background;

import app.core.GameConfig;
import app.theme.Theme;
import app.theme.ThemeBuilder;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.OrderedSet;
import com.badlogic.gdx.utils.Sort;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;

/*
 * Class for rendering a background of "jems" that fall across the screen
 */
public class FallingBackground {
	/**
	 * Logging tag derived from the class; it holds the full class string, so it includes the
	 * "class " prefix and package path.
	 */
	private static String TAG = FallingBackground.class.toString();

	// singleton class
	private static FallingBackground instance = null;
	private static Random random = new Random();

	private Theme theme;					// background graphics
	private OrthographicCamera camera;
	private OrderedSet<FallingJem> jems = new OrderedSet<FallingJem>();

	/**
	 * Lazily creates the single shared instance on first call; not synchronized, so the first call
	 * should come from the render thread.
	 */
	public static FallingBackground getInstance() {
		if(instance == null) {
			instance = new FallingBackground();
		}

		return instance;
	}

	private FallingBackground() {
		Gdx.app.debug(TAG, "Instantiating screen background class");
		setupCamera();
	}

	/*
	 * Fill background with "jems"
	 */
	public void populate() {
		// set up the background animations
		while(jems.size < 10) {
			FallingJem jem = new FallingJem();
			jems.add(jem);
		}

		// order jems by speed, i.e. slower entities "behind" faster
		Comparator<FallingJem> c = new Comparator<FallingJem>() {
			public int compare(FallingJem a, FallingJem b) {
				// Speed is a multiple of 7.5, so the cast truncates differences: 7.5 becomes 7 and
				// 0 stays 0. Equal speeds compare as 0 and keep their relative order.
				return (int) (a.getSpeed() - b.getSpeed());
			}
		};
		Sort.instance().sort(jems.orderedItems(), c);

		theme = new ThemeBuilder("Default")
		        .build();
	}

	public void setupCamera() {
		// Width and height are passed swapped on purpose to match the layout, and the background
		// draw below uses the same swap.
		camera = new OrthographicCamera(GameConfig.getUiHeight(), GameConfig.getUiWidth());
		// Centres the view horizontally on x = 0, so jems spawn across -h/2..h/2 and y runs from 0
		// upward.
		camera.position.set(0, GameConfig.getUiWidth() / 2f, 0);
		camera.update();
	}

	/*
	 * Move and show the background
	 */
	public void render(Batch batch, float dt) {
		batch.setProjectionMatrix(camera.combined);
		batch.begin();

		// draw main background
		batch.draw(theme.getBackground(), -1 * GameConfig.getUiHeight() / 2f, 0, GameConfig.getUiHeight(), GameConfig.getUiWidth());

		FallingJem offScreen = null;
		Iterator<FallingJem> iter = jems.iterator();
		while(iter.hasNext()) {
			FallingJem jem = iter.next();
			jem.render(batch, dt);

			// Only the first jem found below one tile under the bottom edge is taken per frame;
			// any others are removed on later frames.
			if(offScreen == null && jem.getY() < 0 - GameConfig.tileSize) {
				offScreen = jem;
			}
		}

		// remove jems once they fall off the screen
		if(offScreen != null) {
			jems.remove(offScreen);
		}

		// add a new jem if we're below the max count
		if(jems.size < 10 && random.nextInt(100) < 25) {
			jems.add(new FallingJem());

			// re-order to maintain front-back parallax order
			Comparator<FallingJem> c = new Comparator<FallingJem>() {
				public int compare(FallingJem a, FallingJem b) {
					return (int) (a.getSpeed() - b.getSpeed());
				}
			};
			// The list is sorted ascending by speed and drawn in that order, so faster jems draw
			// last and appear in front.
			Sort.instance().sort(jems.orderedItems(), c);
		}

		batch.end();
	}
}
