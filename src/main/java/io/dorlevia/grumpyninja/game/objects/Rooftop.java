/*
 * Builds and scrolls an endless row of randomly generated rooftop buildings. At construction it
 * loads tile ids, top styles, structures and building generators from JSON blueprints, then places
 * a first building; `update` drops buildings that fall behind the camera's left margin and appends
 * new ones, with random gaps, height changes and coin arcs, until the row reaches past the right
 * margin. Each Building asks a randomly chosen generator for a column-by-row grid of tile ids, and
 * adds one box fixture to a single shared static body. `render` draws every non-zero tile and
 * records the lowest roof height for `getLowestY`.
 */
package io.dorlevia.grumpyninja.game.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import io.dorlevia.grumpyninja.game.Assets;
import io.dorlevia.grumpyninja.game.Level;
import io.dorlevia.grumpyninja.util.Constants;
import io.dorlevia.grumpyninja.util.RooftopSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rooftop {
	
	/**
	 * Top styles keyed by name; `generateTop` looks up the chosen top type here, so every type
	 * named in a generator's weights must also exist in the "tops" section.
	 */
	private HashMap<String, Top> tops = new HashMap<String, Rooftop.Top>();
	private HashMap<String, Structure> structures = new HashMap<String, Rooftop.Structure>();
	private ArrayList<BuildingGenerator> buildingGenerators;
	/**
	 * Count of loaded generators; Building draws `nextInt(buildingTypes)`, so this must be above
	 * zero before any building is made.
	 */
	private int buildingTypes = 0;
	/**
	 * Tile name to index into `buildingTiles`; index 0 is treated as empty by `render` and
	 * `fillEmpty`.
	 */
	private HashMap<String, Integer> tilesMap = new HashMap<String, Integer>();
	private TextureRegion[] buildingTiles;
	/**
	 * Kept ordered left to right: `update` removes from index 0 and extends from the last element.
	 */
	private ArrayList<Building> buildings;
	private Body ground;
	private float cameraMarginLeft;
	private float cameraMarginRight;
	private float lowestY = 0;
	private Level level;
	/**
	 * Upper bound on the horizontal gap `newJump` may pick for each height change; bigger climbs
	 * get shorter limits, e.g. y=5 allows at most 6.
	 */
	private int[] jumpDefinitions = {14,14,13,13,13,12,12,11,8,6}; //y+4 as index. index 0 means y = -4
	/**
	 * Assigned a new Random in each BuildingGenerator constructor, so it is null until
	 * `loadBlueprints` has built a generator; `newJump` and `generateCoins` read it.
	 */
	private Random r; 
	private float timeSinceLastDoubleJump = 0;
	
	public Rooftop(Level level){
		this.level = level;
		init();
	}
	
	/**
	 * Order matters: the tile sheet and body must exist and blueprints be loaded before the first
	 * Building, whose constructor reads `buildingTypes`, the generators and `ground`.
	 */
	private void init(){
		buildings = new ArrayList<Building>();
		buildingGenerators = new ArrayList<Rooftop.BuildingGenerator>();
        
        TextureRegion[][] tempTiles = TextureRegion.split(Assets.instance.buildingTiles, RooftopSettings.TILESIZE, RooftopSettings.TILESIZE);
        
        // Place all the regions in a 1d array.
        buildingTiles = new TextureRegion[tempTiles.length*tempTiles.length];
        for(int i = 0; i < tempTiles.length; i++){
        	for(int j = 0; j < tempTiles[i].length; j++){
        		// Row-major flattening that uses the row count as stride, e.g. row 2, column 3 of
        		// an 8-row sheet lands at 19; values in tilesMap index this array.
        		buildingTiles[tempTiles.length*i + j] = tempTiles[i][j];
        	}
        }
		
		// Static body that holds the building platforms for collision purposes.
		BodyDef bdef = new BodyDef();
        bdef.position.set(0, 0);
        bdef.type = BodyDef.BodyType.StaticBody;
        // Every building's platform fixture is attached to this one body, so removing a building
        // only destroys its fixture.
        ground = level.worldController.world.createBody(bdef);
        ground.setFixedRotation(true);	
        
        loadBlueprints();
        
        addFirstBuilding();
	}
	
	/**
	 * Visible window is taken as 16 units either side of the camera x; the loops below read
	 * `buildings.get(0)` and the last element, so the list must hold a building.
	 */
	public void update(float deltaTime, Vector2 cameraPosition){
		cameraMarginLeft = cameraPosition.x-16;
		cameraMarginRight = cameraPosition.x+16;
		// remove objects out of edges
		while(buildings.get(0).endX < cameraMarginLeft){
			// The fixture is destroyed before the building is dropped, since after removal nothing
			// else refers to it.
			ground.destroyFixture(buildings.get(0).platformFixture);
			buildings.remove(0);
		}
		
		Building temp = null;
		// add new level building if a building is crossed by the right edge
		while(buildings.get(buildings.size()-1).startX < cameraMarginRight){
			int length = generateTileLength();
			int[] jump = newJump(buildings.get(buildings.size()-1).y);
			float startX = buildings.get(buildings.size()-1).endX;
			
			// Only tutorial 0 uses the random jump; any other value places the next building flush
			// at the same height, and only value 3 adds coins, with the rooftop arc forced.
			if(level.worldController.tutorial == 0){
				// normal building
				temp = new Building(startX + jump[0], buildings.get(buildings.size()-1).y + jump[1], length);
				generateCoins(buildings.get(buildings.size()-1), temp, false);
			} else {
				// starting building or arena setting
				temp = new Building(startX, buildings.get(buildings.size()-1).y, length);
				if(level.worldController.tutorial == 3){
					generateCoins(buildings.get(buildings.size()-1), temp, true);
				}
			}
			
			buildings.add(temp);
		}
	}
	
	public void render(SpriteBatch batch){
		// 999 is a start value larger than any roof height, then replaced by the minimum y over
		// the drawn buildings.
		lowestY = 999;
		for(int k = 0; k < buildings.size(); k++){
			// render each building
			Building b = buildings.get(k);
			
			if(b.y < lowestY){
				lowestY = b.y;
			}
			
			// Grid has `length+2` columns; column 1 is drawn at startX, so column 0 and column
			// `length+1` sit one tile outside each end of the platform.
			for(int i = 0; i < b.length+2; i++){
				for(int j = 0; j < RooftopSettings.BUILDING_HEIGHT; j++){
					// draw tiles except empty tiles (equal to 0)
					if(b.tiles[i][j] != 0){
						// Row j is drawn `(j+1)/TPM` below the roof y plus TILES_Y_OFFSET, so row
						// 0 (the top strip) is the first row under y; size comes from the region's
						// pixel size times Constants.SCALE.
						batch.draw(buildingTiles[b.tiles[i][j]], (i-1)/RooftopSettings.TPM + b.startX, RooftopSettings.TILES_Y_OFFSET + (b.y - (j+1)/RooftopSettings.TPM), buildingTiles[b.tiles[i][j]].getRegionWidth() * Constants.SCALE,buildingTiles[b.tiles[i][j]].getRegionHeight() * Constants.SCALE);
					}
				}
			}	
		}
	}
	
	// y = -5 is mapped to -4, so y ranges from -4 to 5
	private int[] newJump(float lastY){
		// Returns {gap x, height change y, d}; y is redrawn until the new roof stays within
		// PLATFORM_MIN..PLATFORM_MAX, and -4 comes up with 2/11 chance because -5 is folded into
		// it.
		int[] jumpInfo = new int[3];
		
		int x, y, d;
		
		do{
			y = r.nextInt(11) - 5;
			if(y == -5) y = -4;
		} while(y + lastY < RooftopSettings.PLATFORM_MIN || y+lastY > RooftopSettings.PLATFORM_MAX);
		
		// The draw ranges over MIN_PLATFORM_DISTANCE..limit+difficulty and is then capped at the
		// limit for y, so higher difficulty piles more draws onto the longest gap; e.g. limit 12,
		// minimum 4, difficulty 2: draws 4..14, and 12, 13, 14 all give 12.
		x = Math.max(RooftopSettings.MIN_PLATFORM_DISTANCE , Math.min(r.nextInt(jumpDefinitions[y-RooftopSettings.LEVEL_DEFINITION_OFFSET] - RooftopSettings.MIN_PLATFORM_DISTANCE + 1 + level.worldController.difficulty) + RooftopSettings.MIN_PLATFORM_DISTANCE , jumpDefinitions[y-RooftopSettings.LEVEL_DEFINITION_OFFSET])); 
		
		// d rises as x nears its limit: 5 minus the remaining margin, floored at 0; e.g. limit 14
		// and x 12 give d = 3.
		d = Math.max(5 - (jumpDefinitions[y-RooftopSettings.LEVEL_DEFINITION_OFFSET] - x),0);
		
		jumpInfo[0] = x;
		jumpInfo[1] = y;
		jumpInfo[2] = d;
		
		return jumpInfo;
	}
	
	/**
	 * Both arcs are quadratic Béziers whose control point is the midpoint raised by BEZIER_DELTA.
	 */
	private void generateCoins(Building b1, Building b2, boolean tutorialTime){
		
		float x1 = b1.endX, y1 = b1.y, x2 = b2.startX, y2 = b2.y;
				
		float x0 = (x1+x2)/2, y0 = (y1+y2)/2 + RooftopSettings.BEZIER_DELTA;
		// Coin count is the straight-line distance from b1's end to b2's start in coin intervals,
		// rounded; a zero gap gives 0, so no gap arc.
		int numCoins =  Math.round(((float) Math.sqrt((x2-x1) * (x2-x1) + (y2-y1) * (y2-y1)))/RooftopSettings.COIN_INTERVAL) ;
		
		if(numCoins > RooftopSettings.MIN_COINS && r.nextInt(100)<RooftopSettings.COIN_JUMP_CHANCE){ // coins along an arc over the gap between the buildings
			float interval = 1f / numCoins;
			
			for(int i = 0; i < numCoins; i++){
				
				// t samples the middle of each of numCoins equal slices, so no coin sits on an
				// endpoint; e.g. 4 coins give t = 0.125, 0.375, 0.625, 0.875.
				float t = i * interval + interval / 2;
				
				// Standard quadratic Bézier: weights (1-t)², 2(1-t)t and t² on start, control and
				// end.
				float x = (1-t) * (1-t) * x1 + 2 * (1-t) * t * x0 + t * t * x2;
				float y = (1-t) * (1-t) * y1 + 2 * (1-t) * t * y0 + t * t * y2;
				level.generateCoin(x, RooftopSettings.COIN_DELTA+y);
			}
		}
		
		// generate coins in an arc on top of the next building
		
		int maxNumCoins = Math.round(((b2.endX - b2.startX))/RooftopSettings.COIN_INTERVAL)-2;
		if(maxNumCoins >= RooftopSettings.MIN_COINS && (r.nextInt(100)<RooftopSettings.COIN_BUILDING_CHANCE || tutorialTime)){// second coins on top of building
			int numCoinsInRow;
			// With maxNumCoins above MIN_COINS the count is MIN_COINS..maxNumCoins-1, e.g. 6 and 3
			// give 3..5; when they are equal it is exactly MIN_COINS.
			numCoinsInRow = maxNumCoins > RooftopSettings.MIN_COINS ? r.nextInt(maxNumCoins - RooftopSettings.MIN_COINS) + RooftopSettings.MIN_COINS : maxNumCoins;
			// Arc is centred on the building's midpoint, spans COIN_INTERVAL per coin, and has
			// both ends at roof height.
			x0 = (b2.endX - b2.startX)/2 + b2.startX; y0 = b2.y + RooftopSettings.BEZIER_DELTA;
			x1 = x0 - (RooftopSettings.COIN_INTERVAL*numCoinsInRow)/2; x2 = x0 + (RooftopSettings.COIN_INTERVAL*numCoinsInRow)/2;
			y1 = b2.y; y2 = b2.y;
			
			float interval = 1f / numCoinsInRow;
			
			for(int i = 0; i < numCoinsInRow; i++){
				
				float t = i * interval + interval / 2;
				
				float x = (1-t) * (1-t) * x1 + 2 * (1-t) * t * x0 + t * t * x2;
				float y = (1-t) * (1-t) * y1 + 2 * (1-t) * t * y0 + t * t * y2;
				
				level.generateCoin(x, RooftopSettings.COIN_BUILDING_DELTA+y);
			}
		}
	}

	// load tile ids, tops, structures and building generators
	private void loadBlueprints(){
		// Tiles load first, then tops and structures, then generators, which consult none of them
		// while parsing; any failure is rethrown unchanged and escapes the Rooftop constructor.
		try {
			
			String text = Gdx.files.internal("blueprints/tiles.json").readString();
			JSONObject obj = new JSONObject(text);
			
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()){
				String key = keys.next();
				tilesMap.put(key, obj.getInt(key));
			}
			
			text = Gdx.files.internal("blueprints/structures.json").readString();
			JSONObject structuresJson = new JSONObject(text);
			obj = structuresJson.getJSONObject("tops");
			keys = obj.keys();
			while (keys.hasNext()){
				String key = keys.next();
				Top t = new Top(obj.getJSONObject(key));
				tops.put(key, t);
			}
			
			obj = structuresJson.getJSONObject("structures");
			keys = obj.keys();
			while (keys.hasNext()){
				String key = keys.next();
				Structure t = new Structure(obj.getJSONObject(key));
				structures.put(key, t);
			}
			
			// Array order fixes each generator's index, which Building picks by number.
			JSONArray arr = structuresJson.getJSONArray("buildings");
			for(int i = 0; i < arr.length(); i++){
				BuildingGenerator b = new BuildingGenerator(arr.getJSONObject(i));
				buildingGenerators.add(b);
				buildingTypes++;
			}
			
		} catch(Throwable e) {
			// `sneakyThrow` already throws; the `throw` keyword here only tells the compiler this
			// path ends.
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * First building starts at x = -1 at the configured height and gets no coins, since there is
	 * no earlier building.
	 */
	private void addFirstBuilding(){
		int length = generateTileLength(RooftopSettings.FIRST_BUILDING_LENGTH_MIN, RooftopSettings.FIRST_BUILDING_LENGTH_MAX);
		float startX = -1;
		
		Building b = new Building(startX,RooftopSettings.FIRST_BUILDING_POSITION_Y,length);
		
		buildings.add(b);
	}
	
	
	private int generateTileLength(){
		return generateTileLength(RooftopSettings.BUILDING_LENGTH_MIN, RooftopSettings.BUILDING_LENGTH_MAX);
	}
	
	/**
	 * Result lies in min..max-1; a fresh Random is used rather than `r`, and `max` must exceed
	 * `min` or `nextInt` throws IllegalArgumentException.
	 */
	private int generateTileLength(int min, int max){
		Random r = new Random();
		return r.nextInt(max-min) + min;
	}
	
	/**
	 * Value from the most recent `render`; 0 before the first one.
	 */
	public float getLowestY(){
		return lowestY;
	}
	
	// rethrows the original throwable unchanged
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so a checked Throwable passes without being declared; the
		// RuntimeException return type only lets callers write `throw`.
		throw (T) thrown;
	}
	
	private class Building{
		public float startX, endX, y;
		public int length, buildingType;
		public int[][] tiles;
		public Fixture platformFixture;
		
		public Building(float x, float y, int length){
			// create platform for collision purposes
			PolygonShape shape = new PolygonShape();
			
			// Half-width covers the building's span and half-height is 5, centred 5 below y, so
			// the box's top edge is the roof at y from startX to endX.
			shape.setAsBox(length/RooftopSettings.TPM/ 2, 5, new Vector2(length/RooftopSettings.TPM/ 2 + x, y-5), 0);
	        FixtureDef fdef = new FixtureDef();
			fdef.shape = shape;
			fdef.filter.categoryBits = Constants.CATEGORY_SCENERY;
			fdef.filter.maskBits = Constants.MASK_SCENERY;
			
			platformFixture = ground.createFixture(fdef);
			platformFixture.setUserData("platform");
			shape.dispose();

			Random r = new Random();
			
			// Generator picked uniformly with a fresh Random, independent of the shared `r`.
			buildingType = r.nextInt(buildingTypes);
			
			this.startX = x;
			this.endX = length/RooftopSettings.TPM + x;
			this.y = y;
			this.length = length;
			
			// Replaced straight away by the array `generateTiles` returns.
			tiles = new int[length+2][RooftopSettings.BUILDING_HEIGHT];
			
			generateTiles(buildingType);
		}
		
		private void generateTiles(int buildingType){
			// Passes `length+2` so the grid includes the edge column on each side.
			tiles = buildingGenerators.get(buildingType).generate(length+2, RooftopSettings.BUILDING_HEIGHT, startX, y);
		}
	}
	
	private class BuildingGenerator{
		HashMap<String, Integer> topWeight = new HashMap<String, Integer>();
		HashMap<String, Integer> windowWeight = new HashMap<String, Integer>();
		HashMap<String, Float> strucChance = new HashMap<String, Float>();
		private int totalWeightTop = 0, totalWeightWindows = 0;
		private int windowWidthMin = 2; private int windowWidthMax = 3;
		private int windowHeightMin = 2; private int windowHeightMax = 5;
		private int windowSpacingMin = 1; private int windowSpacingMax = 3;
		private float windowsChance = 0;
		
		private ArrayList<String> midTypes = new ArrayList<String>();
		
		/**
		 * Parses one entry of the "buildings" array; weight totals are summed as entries are read,
		 * and a repeated type keeps only its last weight in the map while every weight still
		 * counts toward the total.
		 */
		public BuildingGenerator(JSONObject obj){
			try{
				int i;
				r = new Random();
				
				JSONArray tops = obj.getJSONArray("top");
				for(i = 0; i < tops.length(); i++){
					topWeight.put(tops.getJSONObject(i).getString("type"), tops.getJSONObject(i).getInt("weight"));
					totalWeightTop += tops.getJSONObject(i).getInt("weight");
				}
				
				JSONArray windows = obj.getJSONArray("windows");
				for(i = 0; i < windows.length(); i++){
					windowWeight.put(windows.getJSONObject(i).getString("type"), windows.getJSONObject(i).getInt("weight"));
					totalWeightWindows += windows.getJSONObject(i).getInt("weight");
				}
				
				JSONArray structures = obj.getJSONArray("structures");
				for(i = 0; i < structures.length(); i++){
					strucChance.put(structures.getJSONObject(i).getString("type"), (float)structures.getJSONObject(i).getDouble("chance"));
				}
				
				JSONArray midTypesArray = obj.getJSONArray("midTypes");
				for(i = 0; i < midTypesArray.length(); i++){
					midTypes.add(midTypesArray.getString(i));
				}
				
				windowsChance = (float)obj.getDouble("windowsChance");
				
			} catch(Throwable e) {
				throw sneakyThrow(e);
			}
		}
		
		/**
		 * Fills an array indexed [column][row]: top strip, optional windows, structures, then
		 * `fillEmpty`, which only touches cells still 0, so earlier layers survive.
		 */
		public int[][] generate(int length, int width, float startX, float startY){
			int[][] generatedTiles = new int[length][width];
			
			generateTop(generatedTiles);
			
			if(Math.random() < windowsChance){
				generateWindows(generatedTiles);
			}
			
			generateStructures(generatedTiles, startX, startY);
			
			fillEmpty(generatedTiles);
			
			return generatedTiles;			
		}
		
		//startX missing: random column
		//startX=N: last column, startX=N-2: column length-3, otherwise a fixed column
		//startY missing: random row below the top, startY=N: last row, otherwise a fixed row
		private void generateStructures(int[][] generatedTiles, float startX, float startY){
			
			// Each structure is rolled on its own chance in HashMap order, so when placements
			// overlap, whichever comes later in that order overwrites.
			Iterator<Map.Entry<String, Float>> it = strucChance.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, Float> pair = it.next();
				int x0, y0;
				
				if(r.nextFloat() < pair.getValue()){
					Structure s = structures.get(pair.getKey());
					if(s == null){
						System.out.println(pair.getKey());
					}
					
					if(s.startX == null){
						// try random columns outside the excluded ranges, at most 10 times
						int numTries = 0;
						do{
							// column 0 is the left edge
							x0 = r.nextInt(generatedTiles.length - 1 - s.w) + 1;
							numTries++;
						} while(((x0 >= 30 && x0 <= 35) || (x0 >= 45 && x0 <= 50) || (x0 >= 60 && x0 <= 65)) && numTries < 10);

					} else {
						if(s.startX.equals("N")){
							x0 = generatedTiles.length - 1;
						} else if(s.startX.equals("N-2")){
							x0 = generatedTiles.length - 3;
						} else{
							x0 = Integer.parseInt(s.startX);
						}
					}
					
					if(s.startY != null){
						if(s.startY.equals("N")){
							y0 = generatedTiles[0].length - 1;
						} else{
							y0 = Integer.parseInt(s.startY);
						}
					} else{
						// Row 0 is the top strip, so random placement starts at row 1 and leaves room
						// for the structure's height above the bottom row.
						y0 = r.nextInt(generatedTiles[0].length - Math.max(s.h, 1)) + 1;
					}
					
					
					// Structures with no size place no tiles and may still add an effect below.
					if(s.w > 0 && s.h > 0){
						for(int i = 0; i < s.w; i++){
							for(int j = 0; j < s.h; j++){
								if(s.fixed){
									// Reads tiles column by column: s.h tiles for each of the
									// s.w columns.
									generatedTiles[x0 + i][y0 + j] = tilesMap.get(s.tiles.get(i * s.h + j));
								} else{
									generatedTiles[x0 + i][y0 + j] = tilesMap.get(s.tiles.get(r.nextInt(s.tiles.size())));
								}
								
							}
						}
					}
					
					if(s.effect != null){
						// x is the centre of column x0 as `render` draws it, since column i's left
						// edge is at (i-1)/TPM; y is the top edge of row y0.
						level.addEffect(s.effect, ((float)(x0-0.5))/RooftopSettings.TPM + startX, startY - y0/RooftopSettings.TPM + RooftopSettings.TILES_Y_OFFSET);
					}
				}
			}
		}
		
		/**
		 * One window type, size and spacing are drawn per building and shared by every window in
		 * it.
		 */
		private void generateWindows(int[][] generatedTiles){
			String windowType = generateWeightedRandom(windowWeight, totalWeightWindows);
			int windowWidth = r.nextInt(windowWidthMax-windowWidthMin+1) + windowWidthMin;
			int windowHeight = r.nextInt(windowHeightMax-windowHeightMin+1) + windowHeightMin;
			int windowSpacing = r.nextInt(windowSpacingMax-windowSpacingMin+1) + windowSpacingMin;
			
			//4 is for one empty tile in each side
			int numberOfWindows = (generatedTiles.length- 4 + windowSpacing)/(windowWidth+ windowSpacing);
			int spacingLeft = generatedTiles.length-2 - (numberOfWindows*windowWidth) - (numberOfWindows-1)*windowSpacing;
			int startX = spacingLeft/2 + 1;
			
			// Second draw on 2 makes offset 1 three times in four and 2 once.
			int topOffset = r.nextInt(2) + 1;
			if(topOffset == 2){
				topOffset = r.nextInt(2) + 1;
			}
			
			for(int k = 1; k <= numberOfWindows; k++){
				String windowSubtype = "" + (r.nextInt(2) + 1);
				for(int i = 1; i <= windowWidth; i++){
					for(int j = 1; j <= windowHeight; j++){
						// Window rows that would run past the bottom row are skipped.
						if(topOffset + j < generatedTiles[0].length){
							String hLetter = "";
							String vLetter = "";
							if(i == 1) hLetter = "L";
							if(i == windowWidth) hLetter = "R";
							if(j == 1) vLetter = "T";
							if(j == windowHeight) vLetter = "B";
							if(hLetter == "" && vLetter == "") hLetter = "M";
							
							// E.g. type X, subtype 2, top-left cell gives "WINXT2TL"; corners
							// carry both letters, edges one, and the interior "M".
							String tileType = "WIN" + windowType + "T" + windowSubtype + vLetter + hLetter;
							generatedTiles[(k-1)*(windowWidth+windowSpacing)+startX+(i-1)][topOffset+j] = tilesMap.get(tileType);
						}
					}
				}
			}
		}
		
		/**
		 * Row 0 gets a left cap, right cap and middle tiles named "TOP" + type + L/R/M.
		 */
		private void generateTop(int[][] generatedTiles){
			
			String topType = generateWeightedRandom(topWeight, totalWeightTop);
			
			generatedTiles[0][0] = tilesMap.get("TOP" + topType + "L");
			generatedTiles[generatedTiles.length-1][0] = tilesMap.get("TOP" + topType + "R");
			for(int i = 1; i < generatedTiles.length - 1; i++){
				generatedTiles[i][0] = tilesMap.get("TOP" + topType + "M");
			}
			
			// occasionally replace every nth top tile with a decoration
			if(Math.random() < tops.get(topType).nthChance){
				int repeatTile = tilesMap.get(tops.get(topType).nthList.get(r.nextInt(tops.get(topType).nthList.size())));
				// Interval lies in nthRepeatMin..nthRepeatMax inclusive; only inner columns
				// divisible by it are replaced, e.g. interval 3 on 10 columns changes columns 3
				// and 6.
				int repeatInterval = r.nextInt(tops.get(topType).nthRepeatMax-tops.get(topType).nthRepeatMin+1)+tops.get(topType).nthRepeatMin;
				
				for(int i = 1; i < generatedTiles.length - 1; i++){
					if(i % repeatInterval == 0){
						generatedTiles[i][0] = repeatTile;
					}
				}
			}
		}
		
		/**
		 * Leaves row 0 and both edge columns alone, so edge cells below the top strip stay 0 and
		 * are not drawn.
		 */
		private void fillEmpty(int[][] generatedTiles){
			for(int i = 1; i < generatedTiles.length - 1; i++){
				for(int j = 1; j < generatedTiles[0].length; j++){
					if(generatedTiles[i][j] == 0){
						generatedTiles[i][j] = tilesMap.get(midTypes.get(r.nextInt(midTypes.size())));
					}
				}
			}
		}
		
		/**
		 * Draws 1..totalWeight and subtracts weights in map order until the value is ≤ 0; e.g.
		 * A=2, B=3 and a draw of 3 leaves 1 after A, -2 after B, so B; totalWeight must be
		 * positive.
		 */
		private String generateWeightedRandom(HashMap<String, Integer> list, int totalWeight){
			
			Iterator<Map.Entry<String, Integer>> it = list.entrySet().iterator();
			int random = r.nextInt(totalWeight) +1;
			
			String randomKey = "";
			
			while(it.hasNext()){
				Map.Entry<String, Integer> pair = it.next();
				random -= pair.getValue();
				
				if(random <= 0){
					randomKey = pair.getKey();
					break;
				}
			}
			
			return randomKey;
		}
		
	}
	
	private class Top{
		//nth is the one repeated along the top
		public float nthChance = 0;
		public int nthRepeatMin = 2, nthRepeatMax = 3;
		/**
		 * Tile names looked up in tilesMap when a decoration is applied; with the default chance
		 * of 0, `Math.random() < 0` is false and no decoration happens.
		 */
		public ArrayList<String> nthList = new ArrayList<String>();
		
		public Top(JSONObject obj){
			try{
				
				JSONArray arrParser;
				
				if(obj.has("nth")){
					arrParser = obj.getJSONArray("nth");
					for(int i = 0; i < arrParser.length(); i++){
						nthList.add(arrParser.getString(i));
					}
				}
				
				if(obj.has("nthChance")){
					nthChance = (float)obj.getDouble("nthChance");
				}
				
				if(obj.has("nthRepeatMin")){
					nthRepeatMin = obj.getInt("nthRepeatMin");
				}
				if(obj.has("nthRepeatMax")){
					nthRepeatMax = obj.getInt("nthRepeatMax");
				}
				
			} catch(Throwable e) {
				throw sneakyThrow(e);
			}
		}
		
	}
	
	private class Structure{
		public int w = 0, h = 0;
		/**
		 * Position strings read by `generateStructures`: null means random, "N"/"N-2" are relative
		 * to the grid size, anything else must parse as an integer.
		 */
		public String startX, startY;
		public String effect;
		/**
		 * Empty when the blueprint has no "tiles"; a fixed structure needs w*h names listed column
		 * by column.
		 */
		public ArrayList<String> tiles;
		public boolean fixed = false;
		public Structure(JSONObject obj){
			try{
				if(obj.has("w")){
					w = obj.getInt("w");
				}
				if(obj.has("h")){
					h = obj.getInt("h");
				}
				if(obj.has("startX")){
					startX = obj.getString("startX");
				}
				if(obj.has("startY")){
					startY = obj.getString("startY");
				}
				if(obj.has("effect")){
					effect = obj.getString("effect");
				}
				if(obj.has("fixed")){
					fixed = obj.getBoolean("fixed");
				}
				
				tiles = new ArrayList<String>();
				if(obj.has("tiles")){
					JSONArray arrParser = obj.getJSONArray("tiles");
					for(int i = 0; i < arrParser.length(); i++){
						tiles.add(arrParser.getString(i));
					}
				}
			} catch(Throwable e) {
				throw sneakyThrow(e);
			}
		}
	}
}
