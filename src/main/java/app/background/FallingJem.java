package app.background;

import app.core.AppScreen;
import app.core.GameConfig;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import java.util.Random;

/*
 * Create a randomly moving "jem" sorta thing for the background
 */
public class FallingJem {
	private static Random random = new Random();

	private float x, y;
	private float speed;
	private int typeIndex;

	private int frameIndex;
	private float frameTimer, frameDuration;

	private Sprite sprite;
	private TextureRegion[] frames;

	public FallingJem() {
		float range = random.nextFloat();

		// initialize position
		x = (GameConfig.getUiHeight() * range) - (GameConfig.getUiHeight() / 2f);
		// Spawns one tile above the top edge so a new jem slides into view rather than popping in.
		y = GameConfig.getUiWidth() + GameConfig.tileSize;

		// randomize speed
		range = random.nextInt(9) + 1;
		// Speed is one of 7.5, 15, …, 67.5 units per second, so every jem falls and is removed.
		speed = range;
		speed *= 7.5f;

		// pick random texture
		typeIndex = MathUtils.random.nextInt(GameConfig.shapeNames.length);

		// pick random starting frame
		Gdx.app.debug("FallingJem", "Spawning new " + GameConfig.shapeNames[typeIndex]);
		frames = AppScreen.getInstance().shapeFrames.get(typeIndex);
		frameIndex = MathUtils.random.nextInt(frames.length);
		// Spreads one full animation cycle over 5 seconds; for example, 10 frames gives 0.5
		// seconds per frame.
		frameDuration = 5.0f / frames.length; // set animation to loop every 5 seconds

		// set up sprite
		sprite = new Sprite(frames[frameIndex]);
		sprite.setCenter(x, y);
		sprite.setOriginCenter();
		// The scale comes from the speed bucket: slower jems are smaller, further behind.
		sprite.setScale((range / 10f) + 0.5f);
	}

	public void render(Batch batch, float dt) {
		// update frames
		if(frameTimer <= 0) {
            frameTimer = frameDuration;
            frameIndex++;

            if(frameIndex >= frames.length) {
                frameIndex = 0;
            }
        }

		frameTimer -= dt;

		// move jem
		y -= dt * speed;

		sprite.setRegion(frames[frameIndex]);
		// setPosition places the lower-left corner, while the constructor used setCenter, so the
		// first drawn frame shifts by half a sprite.
		sprite.setPosition(x, y);
		sprite.setScale(GameConfig.uiScale * (speed / 75f + 0.5f));
		sprite.draw(batch);
	}

	public float getY() {
		return y;
	}

	public float getSpeed() { return speed; }
}
