/*
 * Holds and steps the running game world: the ninja, rooftop, background, coins, bombs, sprite
 * animations, shurikens, effects and GUI sparks, plus the energy, stamina and score counters. The
 * owning WorldController supplies the Box2D world, camera helper, game state, difficulty and
 * tutorial step. Each frame it should call update before render (world objects) and renderGui
 * (HUD, timers and tutorial text). update first culls objects behind the camera, then spawns bombs
 * on a timer and advances every object. renderGui reads the counters and blink scales that update
 * maintains, and moves the tutorial on once a message's time runs out.
 */
package io.dorlevia.grumpyninja.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import io.dorlevia.grumpyninja.game.objects.B2DEffect;
import io.dorlevia.grumpyninja.game.objects.B2DSprite;
import io.dorlevia.grumpyninja.game.objects.Background;
import io.dorlevia.grumpyninja.game.objects.GoldCoin;
import io.dorlevia.grumpyninja.game.objects.Ninja;
import io.dorlevia.grumpyninja.game.objects.Projectile;
import io.dorlevia.grumpyninja.game.objects.Rooftop;
import io.dorlevia.grumpyninja.game.objects.Shuriken;
import io.dorlevia.grumpyninja.game.objects.Spark;
import io.dorlevia.grumpyninja.util.Constants;

import java.util.Random;

public class Level {

	public static final String TAG = Level.class.getName();

	//objects
    public Ninja ninja;
    public Background background;
    public Rooftop rooftop;
    public Array<GoldCoin> goldcoins;
    public Array<Projectile> projectiles;
    public Array<B2DSprite> spriteAnimations;
    public Array<B2DEffect> effects;
    public Array<Shuriken> shurikens;
    public Array<Spark> guiSparks;
    /**
     * Filled one unit per spark that reaches its target, and only while below 20; the energy bar
     * is drawn at 15 pixels per unit.
     */
    public float energy = 0;
    /**
     * Refilled over time while running and capped at 60; the stamina bar is drawn at 5 pixels per
     * unit.
     */
    public float stamina = 0;
    /**
     * Seconds until the next bomb spawns; it starts at 5 and is redrawn from the difficulty-scaled
     * range each time it runs out.
     */
    private float timeTillNextProjectile;
    /**
     * Pulse scale and direction for the shield and time-warp icons; the scales swing between 0.8
     * and 1.1 while the ability is affordable.
     */
    private float blinkShieldScale;
    private float blinkTimeScale;
    private float blinkShieldDir;
    private float blinkTimeDir;
    Random r = new Random();
    /**
     * Count of energy pickups that counts toward the score, kept apart from the spendable energy
     * value.
     */
    public int energyScored = 0;
    public int score = 0;

    //on screen messages
    NinePatchDrawable progressBar;
    NinePatchDrawable progressBarBack;
    NinePatchDrawable progressBarStamina;
    GlyphLayout layout;
    /**
     * X where the ninja spawned; the distance part of the score is measured from here.
     */
    private float ninjaStartingPosition = 0;
    /**
     * Tutorial timing: a delay before the message appears, then how long it stays before renderGui
     * asks the controller to advance.
     */
    public float tutorialTimeTillDisplay = 0;
    public float tutorialDisplayMessage = 0;
    
    public WorldController worldController;
	
	/**
	 * The controller must be stored before init, which reads its tutorial step and camera helper.
	 */
	public Level(String filename, WorldController w){
		this.worldController = w;
		init(filename);
	}
	
	private void init(String filename){
		
		//initialize background
		background = new Background(this);
		
		//objects
		goldcoins = new Array<GoldCoin>();
		projectiles = new Array<Projectile>();
		spriteAnimations = new Array<B2DSprite>();
		shurikens = new Array<Shuriken>();
		effects = new Array<B2DEffect>();
		guiSparks = new Array<Spark>();
		blinkShieldDir = 1.0f;
		blinkTimeDir = 1.0f;
		blinkShieldScale = 1.0f;
		blinkTimeScale = 1.0f;
        timeTillNextProjectile = 5.0f;
        energy = 0;
        stamina = 0;
        tutorialTimeTillDisplay = 1f;
        // Steps 1 and 6 show a short message for 3 seconds; every other step keeps its message up
        // for 40 seconds.
        if(worldController.tutorial == 1 || worldController.tutorial == 6)
        	tutorialDisplayMessage = 3f;  //display briefly
        else
        	tutorialDisplayMessage = 40f;

        layout = new GlyphLayout();

        //initialize ninja
        ninja = new Ninja(this,Constants.NINJA_STARTING_POSITION_X,Constants.NINJA_STARTING_POSITION_Y);
        ninjaStartingPosition = Constants.NINJA_STARTING_POSITION_X;

        //initialize rooftop
        rooftop = new Rooftop(this);
        
        //initialize gui graphics
        initGuiGraphics();
        
        //initialize camera
        worldController.cameraHelper.setPosition(Constants.CAMERA_STARTING_POSITION_X, Constants.CAMERA_STARTING_POSITION_Y);
	}
	
	private void initGuiGraphics(){
		//initialize progressbar
        NinePatch npProgressbarBack = new NinePatch( Assets.instance.guiGraphics.progressBarBack, 15, 15, 5, 5);
        progressBarBack = new NinePatchDrawable( npProgressbarBack );
        NinePatch npProgressbar= new NinePatch( Assets.instance.guiGraphics.progressBar, 15, 15, 5, 5);
        progressBar= new NinePatchDrawable( npProgressbar );
        NinePatch npProgressbarStamina= new NinePatch( Assets.instance.guiGraphics.progressBarStamina, 15, 15, 5, 5);
        progressBarStamina= new NinePatchDrawable( npProgressbarStamina );
	}
	
	public void update(float deltaTime){

        // Culling runs first, so nothing updated below has already scrolled off behind the camera.
        removeOffscreen();

        addStamina(deltaTime);

        //level events
        timeTillNextProjectile -= deltaTime;

        // Bombs spawn only in free play (step 0) and in the bomb tutorial (step 2).
        if (timeTillNextProjectile <= 0 && (worldController.tutorial==0 || worldController.tutorial==2)) {

            // The interval grows as difficulty falls: each bound is multiplied by 1 +
            // (DIFFICULTY_CAP - difficulty) / DIFFICULTY_CAP. At difficulty 0 both bounds double,
            // and at DIFFICULTY_CAP the range is exactly MIN to MAX.
            float maxTime = Constants.PROJECTILE_INTERVAL_MAX + (Constants.PROJECTILE_INTERVAL_MAX * ((Constants.DIFFICULTY_CAP - worldController.difficulty) / Constants.DIFFICULTY_CAP));
            float minTime = Constants.PROJECTILE_INTERVAL_MIN + (Constants.PROJECTILE_INTERVAL_MIN * ((Constants.DIFFICULTY_CAP - worldController.difficulty) / Constants.DIFFICULTY_CAP));
            timeTillNextProjectile = MathUtils.random(minTime, maxTime);
            generateProjectile();
        }

        //update ninja
        ninja.update(deltaTime);

        //update background
        background.update(deltaTime, worldController.cameraHelper.getPosition());
        
        //update rooftop
        rooftop.update(deltaTime, worldController.cameraHelper.getPosition());

        //goldcoins
        for (GoldCoin goldcoin : goldcoins){
        	if ( goldcoin.isOnScreen(worldController.cameraHelper.getPosition()) )
        		goldcoin.update(deltaTime);
        }

        //projectiles
        for (Projectile projectile : projectiles){
            projectile.update(deltaTime);
        }
        
        //spriteAnimations
        for (B2DSprite animation : spriteAnimations){
        	if ( animation.isOnScreen(worldController.cameraHelper.getPosition()) )
        		animation.update(deltaTime);
        }

        //shurikens
        for (Shuriken shuriken : shurikens){
            shuriken.update(deltaTime);
        }
        
        //effects
        for (B2DEffect effect : effects){
        	if ( effect.isOnScreen(worldController.cameraHelper.getPosition()) )
        		effect.update(deltaTime);
        }
        
        //sparks
        for (Spark spark : guiSparks){
        	// A spark that has reached the energy bar turns into one unit of energy and is
        	// removed, so it is neither updated nor drawn again.
        	if (spark.isAtTarget()){
        		addEnergy();
        		spark.dispose();
        		guiSparks.removeValue(spark, true);
        	}
        	else
        		spark.update(deltaTime);
        }

        // Only the best score is kept, so falling back never lowers it. For example, 22 units past
        // the start gives (22 - 12) * SCORE_PER_METER, and each scored energy adds
        // SCORE_PER_ENERGY on top.
        if ( worldController.state == WorldController.GameState.RUNNING && worldController.tutorial == 0 ){
            int currentScore = Math.round((ninja.getPosition().x - ninjaStartingPosition -12f) * Constants.SCORE_PER_METER);
            currentScore += energyScored * Constants.SCORE_PER_ENERGY;
            if (currentScore > score)
                score = currentScore;
        }

        // While a shield costs no more than the current energy, its icon pulses at 1.5 scale units
        // per second, so one swing from 0.8 to 1.1 takes 0.2 seconds. Below the cost the pulse
        // resets to full size, growing first.
        if ( energy >= Constants.INVUL_COST ){
			//scale up and down shield sprite
			blinkShieldScale += 1.5 * deltaTime * blinkShieldDir;
			if(blinkShieldScale > 1.1f){
				blinkShieldScale = 1.1f;
				blinkShieldDir = -1f;
			}
			if(blinkShieldScale < 0.8f){
				blinkShieldScale = 0.8f;
				blinkShieldDir = 1f;
			}
		} else {
			blinkShieldScale = 1;
			blinkShieldDir = 1f;
		}
		
		// Same pulse for the time-warp icon, keyed to the slow-motion cost.
		if ( energy >= Constants.SLOW_MO_COST ){
			//scale up and down slowmo sprite
			blinkTimeScale += 1.5 * deltaTime * blinkTimeDir;
			if(blinkTimeScale > 1.1f){
				blinkTimeScale = 1.1f;
				blinkTimeDir = -1f;
			}
			if(blinkTimeScale < 0.8f){
				blinkTimeScale = 0.8f;
				blinkTimeDir = 1f;
			}
		} else {
			blinkTimeScale = 1;
			blinkTimeDir = 1f;
		}

        // The display delay counts down first; only once it reaches zero does the message time
        // drain. Both are clamped at zero, so renderGui sees exactly 0 when a message has expired.
        if (worldController.tutorial != 0){
            tutorialTimeTillDisplay -= deltaTime;
            if (tutorialTimeTillDisplay < 0)
                tutorialTimeTillDisplay = 0;
            if (tutorialTimeTillDisplay <= 0)
                tutorialDisplayMessage -= deltaTime;
            if (tutorialDisplayMessage < 0)
                tutorialDisplayMessage = 0;
        }
		
	}
	
	/**
	 * Coins, bombs and effects are removed only from the front of their arrays and stop at the
	 * first one still in view. This assumes each array is ordered by x as objects are spawned
	 * ahead of the ninja.
	 */
	public void removeOffscreen(){
        //remove coins and projectiles that have been passed by the player

        float cameraMarginLeft = worldController.cameraHelper.getPosition().x - 16;

        // A coin goes once its right edge is more than 16 units left of the camera position; its
        // Box2D body is destroyed along with it.
        while (goldcoins.size > 0 && goldcoins.get(0).getBody().getPosition().x  + goldcoins.get(0).getWidth() < cameraMarginLeft ) {
            Body tmpBody = goldcoins.get(0).getBody();
            goldcoins.removeValue(goldcoins.get(0), false);
            worldController.world.destroyBody(tmpBody);
        }
        // Bombs get an extra 20 units of margin, and only those that still own a body have it
        // destroyed. A bomb that scrolls past unhit resets the controller's killing spree to zero.
        while (projectiles.size > 0 && projectiles.get(0).x  + projectiles.get(0).getWidth() < cameraMarginLeft - 20f) {
            if (projectiles.get(0).hasBody){
                Body tmpBody = projectiles.get(0).getBody();
                worldController.world.destroyBody(tmpBody);
            }
            projectiles.removeValue(projectiles.get(0), false);
            worldController.killingSpree =0;
        }
        while (effects.size > 0 && effects.get(0).getPosition().x  < cameraMarginLeft - 20f) {
            effects.get(0).dispose();
            effects.removeValue(effects.get(0), true);
        }
        // Finished animations are dropped. A finished shuriken first reports its target to the
        // controller, so the hit is handled before the shuriken disappears.
        for (B2DSprite anim : spriteAnimations){
        	if ( anim.finished )
        		spriteAnimations.removeValue(anim, false);
        }
        for (Shuriken shuriken : shurikens){
        	if ( shuriken.finished ){
                worldController.targetHit(shuriken.getTarget());
        		shurikens.removeValue(shuriken, false);
        	}
        }
    }
	
	public void renderCamera(OrthographicCamera camera){
		//camera handling goes here
	}
	
	/**
	 * Draw order sets layering: rooftop, ninja, coins, bombs, animations, shurikens, then effects
	 * on top. All except the rooftop, ninja and shurikens are skipped when off screen.
	 */
	public void render(SpriteBatch batch){
		
		//draw rooftop
		rooftop.render(batch);

        ninja.render(batch);

        //draw coins
        for (GoldCoin goldcoin : goldcoins){
        	if ( goldcoin.isOnScreen(worldController.cameraHelper.getPosition()) )
        		goldcoin.render(batch);
        }

        //draw projectiles
        for (Projectile projectile : projectiles){
        	if ( projectile.isOnScreen(worldController.cameraHelper.getPosition()) )
        		projectile.render(batch);
        }
        
        //draw spriteanimations
        for (B2DSprite animation : spriteAnimations){
        	if ( animation.isOnScreen(worldController.cameraHelper.getPosition()) )
        		animation.render(batch);
        }

        //draw shurikens
        for (Shuriken shuriken : shurikens){
            shuriken.render(batch);
        }
        
        //draw effects
        for (B2DEffect effect : effects){
        	if ( effect.isOnScreen(worldController.cameraHelper.getPosition()) )
        		effect.render(batch);
        }
		
	}
	
	/**
	 * Draws in GUI coordinates; positions on the right side are scaled by scaleRatio so they track
	 * the screen width.
	 */
	public void renderGui(SpriteBatch batch){
		
		//draw spark
		for (Spark spark : guiSparks){
        	spark.render(batch);    //gui graphics
        }
		
		//Draw slowmo on top
		if ( worldController.slowMoTimeLeft >0 )
			batch.draw(Assets.instance.gameGraphics.slowMoOverlay, 0, 0, Constants.VIEWPORT_GUI_WIDTH, Constants.VIEWPORT_GUI_HEIGHT);
		
        //gui
        //progress bar
        progressBarBack.draw(batch, (Constants.VIEWPORT_GUI_WIDTH*worldController.scaleRatio) - 316 - Constants.PROGRESS_BAR_X, Constants.PROGRESS_BAR_Y, 316, 50);
        // A full bar of 20 energy is 300 pixels wide inside the 316-pixel back plate. At 2 or less
        // energy the width is 30 pixels or less, no wider than the nine-patch's two fixed 15-pixel
        // edges, so the plain region is stretched instead.
        if ( energy>0 ){
           if ( energy >2f) progressBar.draw(batch, (Constants.VIEWPORT_GUI_WIDTH*worldController.scaleRatio) - 308 - Constants.PROGRESS_BAR_X, 638, energy*15, 34);
           else batch.draw(Assets.instance.guiGraphics.progressBar, (Constants.VIEWPORT_GUI_WIDTH*worldController.scaleRatio) - 308 - Constants.PROGRESS_BAR_X, 638, energy*15, 34);
        }
        
        //stamina bar
        progressBarBack.draw(batch, Constants.PROGRESS_BAR_X, Constants.PROGRESS_BAR_Y, 316, 50);
        if ( stamina>0 ){
           // 60 stamina gives the same 300-pixel width as full energy, at 5 pixels per unit.
           if ( stamina>5f ) progressBarStamina.draw(batch, 58, 638, stamina*5, 34);
           else batch.draw(Assets.instance.guiGraphics.progressBarStamina, 58, 638, stamina*5, 34);
        }
        
        BitmapFont font = Assets.instance.fonts.hobo;
        font.setColor( 101f/255f, 175f/255f, 186f/255f, 1f);
        
        float abTextX = 446;
        float abTextY = 676;
        if ( worldController.invulTimeLeft > 0){
        	batch.draw(Assets.instance.guiGraphics.shield, abTextX-54 , abTextY-42);
        	// Remaining time is rounded to two decimals, for example 3.14159 becomes
        	// round(314.159) / 100 = 3.14.
        	layout.setText(font, "" + (Math.round(worldController.invulTimeLeft *100f)/100f));
            font.draw(batch, layout, abTextX, abTextY);
        }
        if ( worldController.slowMoTimeLeft >0 ){
        	layout.setText(font, "" + (Math.round(worldController.slowMoTimeLeft *100f)/100f));
        	// When both abilities are active, the slow-motion readout moves down 70 pixels so it
        	// sits under the shield readout.
        	if ( worldController.invulTimeLeft > 0)
        		abTextY -= 70;
        	batch.draw(Assets.instance.guiGraphics.timeWarp, abTextX-54 , abTextY-42);
        	font.draw(batch, layout, abTextX, abTextY);
        }

        float energyIconX = 810f;
        float energyIconY = 656f;
        // Both icons use the shield icon's size and its pulse scale.
        float energyIconSizeW = Assets.instance.guiGraphics.shieldYellow.getRegionWidth() * blinkShieldScale;
        float energyIconSizeH = Assets.instance.guiGraphics.shieldYellow.getRegionHeight() * blinkShieldScale;
        if (energy >= Constants.INVUL_COST)
			batch.draw(Assets.instance.guiGraphics.shieldYellow, worldController.scaleRatio * energyIconX - energyIconSizeW/ 2 , energyIconY - energyIconSizeH /2 ,energyIconSizeW, energyIconSizeH);
        energyIconX = 870f;
        if (energy >= Constants.SLOW_MO_COST)
          batch.draw(Assets.instance.guiGraphics.timeWarpYellow, worldController.scaleRatio * energyIconX - energyIconSizeW/ 2 , energyIconY - energyIconSizeH /2 ,energyIconSizeW, energyIconSizeH);

        //score
        if ( worldController.tutorial == 0){
        BitmapFont turboFont = Assets.instance.fonts.turboMedium;
        // The score font is scaled with the controller's speedFactor. Subtracting half the
        // laid-out width centres the number on the screen.
        turboFont.getData().setScale( worldController.speedFactor *1.2f );
        layout.setText(Assets.instance.fonts.turboMedium, ""+score );
        turboFont.draw(batch, layout, ((Constants.VIEWPORT_GUI_WIDTH*worldController.scaleRatio)/2) - layout.width/2, 620);
        }
        else{
            //tutorials
            if (tutorialTimeTillDisplay <= 0) {
                if (worldController.tutorial == 1) {
                    if ( tutorialDisplayMessage > 0 ) {
                        layout.setText(Assets.instance.fonts.hobo, "Good luck!", Color.ORANGE, 0, Align.center, false);
                        font.draw(batch, layout, (Constants.VIEWPORT_GUI_WIDTH * worldController.scaleRatio) / 2, 520);
                    }
                    else worldController.advanceTutorial();
                }
                if (worldController.tutorial == 2) {
                    if ( tutorialDisplayMessage > 0 ) {
                        layout.setText(Assets.instance.fonts.hobo, "Destroy bombs by tapping them", Color.ORANGE, 0, Align.center, false);
                        font.draw(batch, layout, (Constants.VIEWPORT_GUI_WIDTH * worldController.scaleRatio) / 2, 520);
                    }
                    else worldController.advanceTutorial();
                }
                if (worldController.tutorial == 3) {
                    if ( tutorialDisplayMessage > 0 ) {
                        layout.setText(Assets.instance.fonts.hobo, "Collect crystals to fill your energy bar\nUse energy by swiping UP or DOWN\n\nSWIPE UP for Invulnerability", Color.ORANGE, 0, Align.center, false);
                        font.draw(batch, layout, (Constants.VIEWPORT_GUI_WIDTH * worldController.scaleRatio) / 2, 520);
                    }
                    else worldController.advanceTutorial();
                }
                if (worldController.tutorial == 4) {
                    if ( tutorialDisplayMessage > 0 ) {
                        layout.setText(Assets.instance.fonts.hobo, "You can air jump by pressing     again\nat the cost of some of your stamina (max 3 jumps)", Color.ORANGE, 0, Align.center, false);
                        font.draw(batch, layout, (Constants.VIEWPORT_GUI_WIDTH * worldController.scaleRatio) / 2, 520);
                        batch.draw(Assets.instance.guiGraphics.jumpButton, 640 * worldController.scaleRatio + 168 -10, 488, 30, 30);
                        batch.draw(Assets.instance.guiGraphics.jumpButton, 640 * worldController.scaleRatio + 168 -10, 488, 30, 30);
                    }
                    else worldController.advanceTutorial();
                }
                if (worldController.tutorial == 5) {
                    if ( tutorialDisplayMessage > 0 ) {
                        layout.setText(Assets.instance.fonts.hobo, "Press     to jump", Color.ORANGE, 0, Align.center, false);
                        font.draw(batch, layout, (Constants.VIEWPORT_GUI_WIDTH * worldController.scaleRatio) / 2, 520);
                        batch.draw(Assets.instance.guiGraphics.jumpButton, 640 * worldController.scaleRatio - 20 -10, 488, 30, 30);
                        batch.draw(Assets.instance.guiGraphics.jumpButton, 640 * worldController.scaleRatio - 20 -10, 488, 30, 30);
                    }
                    else worldController.advanceTutorial();
                }
                if (worldController.tutorial == 6) {
                    if ( tutorialDisplayMessage > 0 ) {
                        layout.setText(Assets.instance.fonts.hobo, "Welcome to Grumpy Ninja", Color.ORANGE, 0, Align.center, false);
                        font.draw(batch, layout, (Constants.VIEWPORT_GUI_WIDTH * worldController.scaleRatio) / 2, 520);
                    }
                    else worldController.advanceTutorial();
                }
            }
        }

        batch.draw(Assets.instance.guiGraphics.jumpButton, 50, 30);
        batch.draw(Assets.instance.guiGraphics.pauseButton, 50, 540);
		
	}
	
	// UTILITY FUNCTIONS
	
	public void addEffect(String effectName, float x, float y){
		B2DEffect effect = new B2DEffect(effectName, x, y);
    	effects.add(effect);
	}

    /**
     * Spawns a bomb 20 to 39 units ahead of the ninja and 10 units above it, as a dynamic body
     * with two circles. The smaller solid one is tagged "explosive" and collides by the bomb
     * filter; the larger sensor, tagged "explosiveSensor", only reports overlaps.
     */
    public void generateProjectile(){
        BodyDef bdef = new BodyDef();
        bdef.type = BodyDef.BodyType.DynamicBody;
        FixtureDef fdef = new FixtureDef();
        fdef.density = 1;
        fdef.friction = 0.5f;
        fdef.restitution = 0.5f;
        int offsetX = r.nextInt(20) + 20;
        bdef.position.set(ninja.getPosition().x+ offsetX, ninja.getPosition().y+10);

        //hitbox
        CircleShape cshape= new CircleShape();
        cshape.setRadius(0.78125f);
        fdef.shape = cshape;
        fdef.filter.categoryBits = Constants.CATEGORY_BOMB; //projectile category bits
        fdef.filter.maskBits = Constants.MASK_BOMB; //categories it collides with
        //
        Body body = worldController.world.createBody(bdef);
        body.resetMassData();
        body.createFixture(fdef).setUserData("explosive");
        // Box2D copies the shape into the fixture, so the native shape can be freed right after
        // createFixture.
        cshape.dispose();

        //add sensor
        fdef = new FixtureDef();
        fdef.isSensor = true;
        cshape = new CircleShape();
        cshape.setRadius(2.65625f);
        fdef.shape = cshape;
        fdef.filter.categoryBits = Constants.CATEGORY_BOMB; //projectile category bits
        fdef.filter.maskBits = Constants.MASK_BOMB; //categories it collides with
        Fixture projFixture = body.createFixture(fdef);
        projFixture.setUserData("explosiveSensor");
        cshape.dispose();

        // The horizontal speed range widens with the spawn distance. For offsetX = 30, nextInt(11)
        // - 4 gives -4..6, negated to -6..4. Spin is drawn from -12..7, and every bomb starts
        // falling at 2 units per second.
        int linearVelocity = (r.nextInt((offsetX/5) + 5) - 4) * -1;
        int angularVelocity = r.nextInt(20) - 12;
        body.setLinearVelocity(linearVelocity,- 2f);
        body.setAngularVelocity(angularVelocity);

        Projectile projectile = new Projectile(body);
        // The sensor fixture is handed to the Projectile, and the body's user data points back to
        // it so contact handling can reach the bomb from either fixture.
        projectile.setFixture(projFixture);

        projectiles.add( projectile );
        body.setUserData(projectile); // body users data
    }

    /**
     * Coins are static sensors, so the ninja passes through them while contacts on the "coin"
     * fixture are still reported.
     */
    public void generateCoin(float x, float y){
        BodyDef bdef = new BodyDef();
        FixtureDef fdef = new FixtureDef();
        bdef.type = BodyDef.BodyType.StaticBody;
        bdef.position.set(x, y);

        //hitbox
        CircleShape cshape= new CircleShape();
        cshape.setRadius(0.5f);
        fdef.shape = cshape;
        fdef.isSensor = true;
        fdef.filter.categoryBits = Constants.CATEGORY_COIN;
        fdef.filter.maskBits = Constants.MASK_COIN;
        //
        Body body = worldController.world.createBody(bdef);
        body.createFixture(fdef).setUserData("coin");
        cshape.dispose();
        GoldCoin coin = new GoldCoin(body);
        // Math.random() * 10 + 1 lies in [1, 11), so the cast picks a starting animation frame
        // from 1 to 10 and coins don't spin in step.
        coin.setCurrentFrame((int)(Math.random()* 10 + 1));
        goldcoins.add( coin );
        body.setUserData(coin); // body users data
    }

    /**
     * Stamina grows only while the game is running, at STAMINA_PER_SECOND, and any overshoot past
     * 60 is clipped back.
     */
    private void addStamina(float dt){
        if ( worldController.state == WorldController.GameState.RUNNING ){
            if (stamina < 60f)
                stamina += Constants.STAMINA_PER_SECOND * dt;
            if (stamina > 60f )
                stamina = 60f;
        }
    }

    private void addEnergy(){
        if ( worldController.state == WorldController.GameState.RUNNING && energy < 20f )
            energy += 1f;
    }

    public void addScoreEnergy(){
        energyScored ++;
    }
	
	/**
	 * Frees the ninja and the effect and spark resources still held.
	 */
	public void dispose(){
        ninja.dispose();
        for (B2DEffect effect : effects){
            effect.dispose();
        }
        for (Spark spark : guiSparks){
            spark.dispose();
        }
	}
	
	
}
