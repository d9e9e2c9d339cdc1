/*
 * Plays a short 3D intro while the game's assets load in the background, then hands over to the
 * main menu. show() builds the camera, the textured quads, their reflection, the floor and two
 * lighting environments, and queues the asset load. Each render() call polls the loader, draws the
 * scene and advances a timeline: a 1.5 s wait, a spin of 180 degrees per second (so 2 s for 360),
 * a material swap and name fade-in from 270 degrees, then a 2 s hold. Once loading is done and the
 * hold has run out, it applies options, loads layouts, switches screen and frees its resources.
 */
package com.melriza.prismatoids.ui;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.melriza.prismatoids.ui.layout.LayoutManager;
import app.core.AppScreen;
import app.core.GameServices;

/**
 * Screen displayed on game startup.
 * 
 * @see BaseGameScreen
 */
public class SplashScreen extends BaseGameScreen {

	/**
	 * Class.toString() gives the fully qualified name prefixed with "class ", so log lines carry
	 * that whole text as their tag.
	 */
	final private static String TAG = SplashScreen.class
			.toString();
	
	/**
	 * Seconds before the spin starts; reduced by delta each frame until it reaches zero or below.
	 */
	private float countdown = 1.5f;
	/**
	 * Seconds to hold the finished logo; it only counts down once the rotation counter has reached
	 * 360.
	 */
	private float holdTimer = 2.0f;
	/**
	 * Ambient level for the name label; it grows by delta per second once the logo is lit and is
	 * clamped to 1.
	 */
	private float ambientLevel = 0.0f;
	/**
	 * Latched true once the loader reports completion, after which it is no longer polled.
	 */
	private boolean assetsReady = false;
	
	/**
	 * Ambient 0.3 plus one white directional light; used for the leaf, its reflection and the
	 * floor.
	 */
	Environment litEnvironment;
	/**
	 * Starts with zero ambient light, so the name label renders black until the fade-in raises it.
	 */
	Environment darkEnvironment;
	Material leafMaterial;
	Material scotlandMaterial;
	Material logoMaterial;
	Material nameMaterial;
	Material floorMaterial;
	Model leafModel;
	Model nameModel;
	Model floorModel;
	TextureAtlas atlas;
	ModelInstance leafInstance;
	ModelInstance nameInstance;
	/**
	 * A second instance of the leaf model, mirrored below the floor as a reflection.
	 */
	ModelInstance reflectionInstance;
	ModelInstance floorInstance;
	ModelBatch modelBatch;
	private PerspectiveCamera camera;
	
	/**
	 * Degrees turned so far, counted as a positive value even though the transforms rotate by
	 * negative angles.
	 */
	private float rotation = 0.0f;
	private boolean logoLit = false;
	/**
	 * Set in the frame that switches screens so that the end of that same frame frees the models,
	 * atlas and batch.
	 */
	private boolean leaving = false;

	/**
	 * Constructor.
	 * 
	 * @param game
	 *            the game
	 */
	public SplashScreen(Game game) {
		super(game);
	}

	@Override
	public void dispose() {
		Gdx.app.log(TAG, "Disposing");
		leafModel.dispose();
        nameModel.dispose();
        floorModel.dispose();
        atlas.dispose();
        modelBatch.dispose();
	}

	@Override
	public void render(float delta) {

		if(countdown <= 0) {
			// Both conditions must hold: if loading takes longer than the animation, the last
			// frame stays up and holdTimer just keeps going negative.
			if (assetsReady && holdTimer <= 0) {
				AppScreen.getInstance().applyOptions(GameServices.getSaveData().isMusicOn());
				// The skin is registered under "uiskin" before the layout list is loaded.
				LayoutManager.registerSkin("uiskin", AppScreen.getInstance().skin);
				LayoutManager.loadLayoutList();

				AppScreen.getInstance().mainMenuScreen = new MainMenuScreen(game);
				game.setScreen(AppScreen.getInstance().mainMenuScreen);
				// setScreen returns and this frame still finishes drawing, so the disposal is
				// deferred to the end of render().
				leaving = true;
			}
		} else {
			countdown -= delta;
		}

		// Polled every frame so the loader advances while the animation runs.
		if(!assetsReady) {
			assetsReady = AppScreen.getInstance().updateAssetLoading();
		}

		Gdx.gl.glClearColor(0.036f, 0.058f, 0.0988f, 1.0f);
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // Any exception thrown while drawing is logged by its message only, and the frame carries
        // on with the animation updates.
        try {
	        modelBatch.begin(camera);
	        // The reflection is drawn before the blended floor (alpha 0.7), so the floor is
	        // layered over it and the leaf appears to shine through from below.
	        modelBatch.render(reflectionInstance, litEnvironment);
	        modelBatch.render(floorInstance, litEnvironment);
	        modelBatch.render(leafInstance, litEnvironment);
	        modelBatch.render(nameInstance, darkEnvironment);
	        modelBatch.end();
        } catch (Exception ex) {
        	Gdx.app.error(TAG, ex.getMessage());
        }

        if(logoLit) {
        	ambientLevel += delta;
        	darkEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, ambientLevel, ambientLevel, ambientLevel, 1f));
        }

        if(countdown <= 0) {
	        // At 60 fps delta is about 0.0167, giving 3 degrees per frame and about 120 frames for
	        // a full turn.
	        if(rotation < 360.0f) {
	        	// Checked once only, through logoLit: part 0 ("front") of both spinning instances
	        	// switches to the logo texture, and the name's fade-in begins.
	        	if(rotation >= 270.0f && !logoLit) {
	        		logoLit = true;
	        		leafInstance.nodes.get(0).parts.get(0).material = logoMaterial;
	        		reflectionInstance.nodes.get(0).parts.get(0).material = logoMaterial;
	        	}
		        leafInstance.transform.rotate(0, 1, 0, -180.0f * delta);
		        reflectionInstance.transform.rotate(0, 1, 0, -180.0f * delta);
		        rotation += 180f * delta;
	        } else {
	        	// The last step can pass 360, for example 357 + 6 = 363; only the counter is reset
	        	// here, not the transforms.
	        	if(rotation > 360f) {  // Prevent over-rotation
	        		rotation = 360f;
	        	}
	        	holdTimer -= delta;
	        }
        }

        // For example, after 1.2 s of fade the level would be 1.2 and drops back to 1.
        if(ambientLevel > 1 ) {
        	ambientLevel = 1f;
        }
        
        if(leaving) {
    		Gdx.app.log(TAG, "Disposing");
    		leafModel.dispose();
            nameModel.dispose();
            floorModel.dispose();
            atlas.dispose();
            modelBatch.dispose();
        }
	}

	@Override
	public void show() {
		
		Gdx.app.debug(TAG, "STARTING");

		// 67 degree field of view with a viewport sized to the window; placed at z = 10 and
		// looking at the origin, with clipping from 1 to 300.
		camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.position.set(0f, 0f, 10f);
        camera.lookAt(0, 0, 0);
        camera.near = 1f;
        camera.far = 300f;
        camera.update();
        
        modelBatch = new ModelBatch();
        
        atlas = new TextureAtlas(Gdx.files.internal("images/splash-sprites.atlas"));
        
        // An AlphaTest of 0.5 drops fragments whose texture alpha is below 0.5, so the transparent
        // parts of the sprite leave no depth-buffer holes.
        leafMaterial = new Material(
        		new TextureAttribute(TextureAttribute.createDiffuse(atlas.findRegion("mapleLeaf"))),
        		new BlendingAttribute(),
        		new FloatAttribute(FloatAttribute.AlphaTest, 0.5f),
        		new ColorAttribute(ColorAttribute.Specular, 0f, 0f, 1f, 1f));

        scotlandMaterial = new Material(
        		new TextureAttribute(TextureAttribute.createDiffuse(atlas.findRegion("scotland"))),
        		new BlendingAttribute(),
        		new FloatAttribute(FloatAttribute.AlphaTest, 0.5f),
        		new ColorAttribute(ColorAttribute.Specular, 0f, 0f, 1f, 1f));
        
        logoMaterial = new Material(
        		new TextureAttribute(TextureAttribute.createDiffuse(atlas.findRegion("MelriZaLogo"))),
        		new BlendingAttribute(),
        		new FloatAttribute(FloatAttribute.AlphaTest, 0.5f),
        		new ColorAttribute(ColorAttribute.Specular, 0f, 0f, 1f, 1f));
        
        nameMaterial = new Material(
        		new TextureAttribute(TextureAttribute.createDiffuse(atlas.findRegion("mapleName"))),
        		new BlendingAttribute(),
        		new ColorAttribute(ColorAttribute.Specular, 0f, 0f, 1f, 1f));
        
        // A plain color with alpha 0.7 and blending and no texture, which is why the floor model
        // has only position and normal attributes.
        floorMaterial = new Material(
        		new ColorAttribute(ColorAttribute.Diffuse, .25f, .25f, 0.4f, .7f),
        		new BlendingAttribute());
        
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.begin();
        
        // Two 5 x 5 quads at z = 0, built back to back: the second lists its corners in reverse
        // order and has the opposite normal, so each side shows its own texture as the model
        // turns.
        modelBuilder.part("front", GL20.GL_TRIANGLES, Usage.Position | Usage.Normal | Usage.TextureCoordinates, leafMaterial)
	        .rect(-2.5f, -2.5f, 0, 2.5f, -2.5f, 0, 2.5f, 2.5f, 0, -2.5f, 2.5f, 0, 0, 0, -1);
        
        modelBuilder.part("back", GL20.GL_TRIANGLES, Usage.Position | Usage.Normal | Usage.TextureCoordinates, scotlandMaterial)
	        .rect(-2.5f, 2.5f, 0, 2.5f, 2.5f, 0, 2.5f, -2.5f, 0, -2.5f, -2.5f, 0, 0, 0, 1);

        leafModel = modelBuilder.end();
        
        // The same builder is reused; begin() starts a fresh model after the previous end().
        modelBuilder.begin();
        
        modelBuilder.part("front", GL20.GL_TRIANGLES, Usage.Position | Usage.Normal | Usage.TextureCoordinates, nameMaterial)
	        .rect(-3f, -0.5f, 0, 3f, -0.5f, 0, 3f, 0.5f, 0, -3f, 0.5f, 0, 0, 0, -1);

        nameModel = modelBuilder.end();
        
        // A 200 x 200 quad in the XZ plane with an upward normal.
        floorModel =
        		modelBuilder.createRect(-100f, 0f, -100f, -100f, 0f, 100f, 100f, 0f, 100f, 100f, 0f, -100f, 0, 1f, 0f, floorMaterial, Usage.Position | Usage.Normal);
        
        leafInstance = new ModelInstance(leafModel);
        leafInstance.transform.translate(0f, -1f, 0f);
        nameInstance = new ModelInstance(nameModel);
        nameInstance.transform.translate(0f, 4f, 0f);
        reflectionInstance = new ModelInstance(leafModel);
        // Scale happens before the translate, so the offset is applied in flipped space: (0.09, 6,
        // -0.59) lands at (-0.09, -6, 0.59). The leaf sits at y = -1, 2.5 above the floor at y =
        // -3.5, and its reflection sits 2.5 below it, at y = -6.
        reflectionInstance.transform.scale(-1f, -1f, -1f);
        reflectionInstance.transform.translate(0.09f, 6f, -0.59f);
        floorInstance = new ModelInstance(floorModel);
        floorInstance.transform.translate(0f, -3.5f, 0f);
        
        litEnvironment = new Environment();
        litEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.3f, 0.3f, 0.3f, 1f),
        		new BlendingAttribute());
        // White light with direction (2, -1.2, 10).
        litEnvironment.add(new DirectionalLight().set(1f, 1f, 1f, 2f, -1.2f, 10f));
        
        darkEnvironment = new Environment();
        darkEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0f, 0f, 0f, 1f));
        
        Gdx.app.debug(TAG, "Queuing Asset Load");
        // Loading is only queued here; render() drives it forward with updateAssetLoading().
        AppScreen.getInstance().queueAssetLoad();
        Gdx.app.debug(TAG, "Asset Load queued");
	}
}
