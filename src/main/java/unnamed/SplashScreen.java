/*
 * Logo splash and startup prompts, drawn through the static GameCanvas.graphics and moved on one
 * step by each drawSplash call. loadAnimation must run before drawSplash, which draws the
 * background, dots and spinner frames with no null checks; loadButtons likewise supplies
 * drawButtons. animTick picks the phase: below 20 three dots, 20 to 39 three cycling spinner
 * frames, 40 to 59 another dot layout while setting canvas.menu.loadStage to 2, and from 60 on a
 * full-screen prompt chosen by loadStage. Images come from /logo/<name>.png and are dropped once
 * their phase is over.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SplashScreen {
	
	

    private Image background;
    
    
    


	private int screenWidth; // 屏幕宽度
	private int screenHeight; // 屏幕高度
	private int centerX; // 屏幕中间点
	private int centerY;
    private Image[] loadingDots;
    private Image[] spinnerFrames;
    /**
     * The three slots start on frames 0, 1 and 2 and each moves on by one mod 3, so they always
     * show different frames: 0,1,2 becomes 1,2,0.
     */
    private int spinnerIndexA;
    private int spinnerIndexB;
    private int spinnerIndexC;
    private int stepCounter = 0;
    
    int stage;
    /**
     * Counts drawSplash calls since loadAnimation reset it.
     */
    int animTick;
    GameCanvas canvas = null;
    Image exitImage;
    Image[] exitButtons;
    
    
    
    
    /**
     * Created on first playback and released by stopMusic.
     */
    private Player midiPlayer;
    
    private Image[] buttonImages;
    
    
    
	public SplashScreen(final GameCanvas canvas, final int screenWidth,
			final int screenHeight) {
		this.buttonImages = new Image[2];
		this.spinnerIndexB = 1;
		this.spinnerIndexC = 2;
		String[] prompts = {
			"确认退出",
			"http://portal.example/portal/spchannel.do?url=http://games.example/wap/s.do?j=3channel"
		};
		this.canvas = canvas;
		// The second prompts entry becomes the canvas's pendingUrl.
		canvas.pendingUrl = prompts[1];
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.centerX = screenWidth / 2;
		this.centerY = screenHeight / 2;
		
	}
    
    public final void loadButtons() {
    	try {
	        for (int i = 0; i < buttonImages.length; ++i) {
	           // Loads s0 and s1; loadImage returns null rather than throwing, so a missing image
	           // leaves its slot null.
	           buttonImages[i] = loadImage("s" + i);
	        }
        	
    	} catch(Exception e) {
    		
    	}
        
    }

    public final void drawButtons() {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
        
        
        // Anchor 20 is TOP|LEFT, so the top of this image sits 55 pixels above the bottom edge;
        // anchor 33 is HCENTER|BOTTOM, which centres the second image with its bottom 100 pixels
        // above the bottom edge.
        GameCanvas.graphics.drawImage(buttonImages[0], 0, screenHeight - 70 + 15, 20);
        
        GameCanvas.graphics.drawImage(buttonImages[1], centerX, screenHeight - 100, 33);
        
    }
    
    

    public final void loadAnimation() {
       
    	 try {
             // The background is bg, the dots are images 0 to 4, and the spinner frames are images
             // 5, 6 and 7.
             this.background = loadImage("bg");
             this.loadingDots = new Image[5];

             int i;
             for (i = 0; i < this.loadingDots.length; ++i) {
                this.loadingDots[i] = loadImage(i + "");
             }

             this.spinnerFrames = new Image[3];

             for (i = 0; i < this.spinnerFrames.length; ++i) {
                this.spinnerFrames[i] = loadImage((i + 5) + "");
             }
          } catch (Exception e) {
          }

          // Resetting animTick replays the splash from its first phase.
          this.animTick = 0;
        
    }

    public final void drawSplash() {
       
    	++this.animTick;
        
        // 背景
        if (this.animTick < 60) {
           // Anchor 3 centres the image on the point; from tick 60 on it is no longer drawn, so
           // the prompt phase can release it.
           GameCanvas.graphics.drawImage(this.background, this.centerX, this.centerY, 3);
        }
        
        if (this.animTick == 2) {
           // Dropped on the second call, so drawButtons cannot run after this.
           this.buttonImages  = null;
        }

        
        // 音效
        if (this.animTick == 5) {
           // Music starts only at tick 5 and only when volumeLevel is non-zero; a failure to load
           // or play just prints a message.
           if (GameCanvas.volumeLevel == 0) {
        	   
           } else {
              try {
                 if (this.midiPlayer == null) {
                    this.midiPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/logo/G+.mid"), "audio/midi");
                    // prefetch acquires the player's resources up front, so start has less to do.
                    this.midiPlayer.prefetch();
                 }

                 this.midiPlayer.start();
              } catch (Exception e) {
                 System.out.println("G+.mid,声音文件没有导入");
              }
           }
        }

        
        if (this.animTick < 20) {
           	// The dots sit 12 pixels below centre, centred at centerX - width - 2, centerX + 2 and
           	// centerX + width + 6.
           	GameCanvas.graphics.drawImage(this.loadingDots[0], 
           		this.centerX - this.loadingDots[0].getWidth() - 2, 
           			this.centerY + 12, 3);
           	
           	
           	GameCanvas.graphics.drawImage(this.loadingDots[1], 
           		this.centerX + 2, this.centerY + 12, 3);
           	
           	GameCanvas.graphics.drawImage(this.loadingDots[2], 
           		this.centerX + this.loadingDots[2].getWidth() + 6, 
           		this.centerY + 12, 3);
        	
        } else if (this.animTick < 40) { 
           // All three slots are spaced using the width of frame 0.
           GameCanvas.graphics.drawImage(this.spinnerFrames[this.spinnerIndexA], this.centerX - this.spinnerFrames[0].getWidth() - 2, this.centerY + 12, 3);
           GameCanvas.graphics.drawImage(this.spinnerFrames[this.spinnerIndexB], this.centerX + 2, this.centerY + 12, 3);
           GameCanvas.graphics.drawImage(this.spinnerFrames[this.spinnerIndexC], this.centerX + this.spinnerFrames[0].getWidth() + 6, this.centerY + 12, 3);
           
           this.spinnerIndexA = (this.spinnerIndexA + 1) % this.spinnerFrames.length;
           if (this.spinnerIndexA == 0) {
              this.spinnerIndexA = 0;
           }

           
           this.spinnerIndexB = (this.spinnerIndexB + 1) % this.spinnerFrames.length;
           if (this.spinnerIndexB == 0) {
              this.spinnerIndexB = 0;
           }

           
           this.spinnerIndexC = (this.spinnerIndexC + 1) % this.spinnerFrames.length;
           if (this.spinnerIndexC == 0) {
              this.spinnerIndexC = 0;
           }

        } else if (this.animTick < 60) {
           GameCanvas.graphics.drawImage(this.loadingDots[3], this.centerX - this.loadingDots[3].getWidth() - 20 + 17, this.centerY + 12, 3);
           GameCanvas.graphics.drawImage(this.loadingDots[0], this.centerX + 2, this.centerY + 12, 3);
           GameCanvas.graphics.drawImage(this.loadingDots[4], this.centerX + this.loadingDots[4].getWidth() + 7, this.centerY + 12, 3);
           
           // Set on each call in this phase; from tick 60 the prompt chosen by loadStage takes
           // over.
           this.canvas.menu.loadStage = 2;
        
        } else {
           // 选择是否联网的提示
           if (this.canvas.menu.loadStage == 2) {
              // Repeating this on every frame does no harm: stopMusic returns early once the
              // player is null, and nulling the images again changes nothing.
              this.stopMusic();
              this.background = null;
              this.loadingDots = null;
              this.spinnerFrames = null;
              GameCanvas.graphics.setColor(0);
              GameCanvas.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
              GameCanvas.graphics.setColor(16777215);
              // Anchor 65 is HCENTER|BASELINE; these lines use fixed coordinates, not ones derived
              // from the screen size.
              GameCanvas.graphics.drawString("\u9700\u8981\u8054\u7f51\u624d\u80fd\u4f7f\u7528", 120, 140, 65);
              GameCanvas.graphics.drawString("\u4e92\u52a8\u529f\u80fd\uff0c\u662f\u5426\u7acb", 120, 160, 65);
              GameCanvas.graphics.drawString("\u523b\u8054\u7f51\uff1f", 120, 180, 65);
              
              // Anchor 36 is LEFT|BOTTOM and anchor 40 is RIGHT|BOTTOM.
              GameCanvas.graphics.drawString("是", 0, 320, 36);
              GameCanvas.graphics.drawString("否", 240, 320, 40);

           } else if (this.canvas.menu.loadStage == 3) { 
              GameCanvas.graphics.setColor(0);
              GameCanvas.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
              GameCanvas.graphics.setColor(16777215);
              GameCanvas.graphics.drawString("加载中", this.centerX, this.centerY, 65);
              // Counts frames spent with loadStage at 3.
              ++this.stepCounter;
           }
        }

    }

    public final void drawExitPrompt() {
       GameCanvas.graphics.setColor(0);
       GameCanvas.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
       GameCanvas.graphics.setColor(16777215);
       // Anchor 17 is HCENTER|TOP; exitButtons[1] goes to the bottom-left corner and
       // exitButtons[0] to the bottom-right.
       GameCanvas.graphics.drawString("确认退出", this.screenWidth / 2, this.screenHeight / 2 - 10, 17);
       GameCanvas.graphics.drawImage(this.exitButtons[1], 0, this.screenHeight, 36);
       GameCanvas.graphics.drawImage(this.exitButtons[0], this.screenWidth, this.screenHeight, 40);
       
    }

    public final void onCommand(final int button) {
       // -7 leaves the exit prompt, sets the menu to state 1 and plays music 0; -6 destroys the
       // app; other codes do nothing.
       switch(button) {
       case -7:
          this.exitImage = null;
          this.exitButtons = null;
         
          this.canvas.menu.state = 1;
          GameCanvas.soundManager.playMusic(0);
          this.canvas.menu.resetSlide();
          break;

       case -6:
    	   canvas.app.destroyApp(true);
          break;

       }

    }

    public static Image loadImage(String a_name) {
       try {
          // "bg" loads /logo/bg.png; any failure prints the name and returns null.
          String imagePath =  "/logo/" + a_name + ".png";
          return Image.createImage(imagePath);
       } catch (Exception e) {
          System.out.println("load_Image:" + a_name + " don't exist!");
          return null;
       }
    }

    
    public final void stopMusic() {
       try {
          if (this.midiPlayer == null) {
             return;
          }

          // Stop, deallocate, close is the MMAPI release order; clearing the field lets the next
          // playback create a new player.
          this.midiPlayer.stop();
          this.midiPlayer.deallocate();
          this.midiPlayer.close();
          this.midiPlayer = null;
       } catch (Exception e) {
    	  e.printStackTrace();
       }

    }
    
    
	public SplashScreen() {

	}


	/**
	 * True exactly when GameState.userProfile is non-null.
	 */
	public static boolean hasSession() {
		if (GameState.userProfile != null) {
			return true;
		} else {
			return false;
		}
	}
    
}
