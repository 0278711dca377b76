/*
 * Drives the player sprite each frame from a key bitmask. Key groups push the vertical speed up or
 * down, the position is clamped to a box, and a state machine with states 0 to 12 sets horizontal
 * speed, facing, animation frame and firing. The chosen frame also sets the collision half-size.
 * The static health and instance are shared with Level and Enemy: Enemy.updateAll tests
 * Player.instance.collidesWith, which costs 20 health per hit, and Level ends the game once health
 * reaches 0.
 */
import javax.microedition.lcdui.Image;

/**
 * Player-controlled sprite.
 *
 * State-machine drives:
 *  • Movement
 *  • Animation cycles
 *  • Shooting
 */
public class Player extends Actor {

    /**
     * Level.loadNextAssets fills this with 19 images; the constructor reads frames[0] and update
     * indexes up to 18.
     */
    public static Image[] frames;

    int frameIndex;

    byte state;

    /**
     * Shared by every instance; the constructor sets it to 100, and it can drop below zero, so 10
     * minus a 20-point hit gives -10.
     */
    public static int health;

    public boolean onGround;

    // Current player instance
    public static Player instance;

    // ── Tunable constants ────────────────────
    private final int runSpeed;
    /**
     * walkSpeed and fallSpeed are 1000, jumpSpeed and maxFall are 2000. jumpSpeed serves only as
     * horizontal speed in states 5 and 6, and three times walkSpeed or runSpeed gives projectile
     * speeds of 3000.
     */
    private final int walkSpeed;
    private final int jumpSpeed;
    private final int fallSpeed;
    private final int maxFall;

    public Player() {
        // start at bottom-right (world coordinates)
        super(1216, 116, 0, 0, 0, 0);

        // ── Configuration values (scaled) ──
        runSpeed  = 1000;
        walkSpeed = 1000;
        jumpSpeed = 2000;
        fallSpeed = 1000;
        maxFall   = 2000;

        // The player starts in state 1, which loops frames 0 to 2.
        state      = 1;
        frameIndex = 0;
        // frames must be loaded already, or this line throws a NullPointerException.
        image      = frames[frameIndex];
        health     = 100;
        // Each new Player replaces the shared instance that Enemy.updateAll tests against.
        instance   = this;
        onGround   = true;
    }

    public final void update(long dt, int keys) {
        // This runs before the key handling below, so it works with the velocities left from the
        // previous frame.
        super.update(dt);

        // Vertical movement from keys
        if ((keys & 0x8002) != 0) {
            // While a bit of 0x8002 is held, velocityY grows by 1000 per frame up to 2000, as in
            // 0, 1000, 2000, 2000. A bit of 0x201 pushes the other way, down to -2000. When both
            // are held the first mask wins, and with neither, velocityY keeps its value.
            this.velocityY += fallSpeed;
            this.velocityY =  Math.min(this.velocityY, maxFall);
        } else if ((keys & 0x201) != 0) {
            this.velocityY -= walkSpeed;
            this.velocityY =  Math.max(this.velocityY, -maxFall);
        }

        // Handle death falling
        if (health <= 0 && getPosY() < 108) {
            // Once health is gone, the sprite is forced to a velocityY of 1000 above y 108,
            // whatever keys are held.
            this.velocityY = runSpeed;
        }
        if (getPosY() >= 108 && state > 2) {
            // A sprite in any state above 2 that reaches y 108 gets an explosion effect, health 0
            // and a full stop. The early return skips the clamps, the state machine and the frame
            // update, so image and hit size stay as they were.
            Effects.spawn(getPosX(), getPosY(), false);
            health = 0;
            this.velocityY = 0;
            this.velocityX = 0;
            return;
        }

        // Clamp to ground/ceiling
        if (getPosY() > 116 && this.velocityY > 0) {
            // The ground snap at 116 and the ceiling at 45 apply only while the sprite moves
            // further out, so a sprite past a bound but moving back in is left alone.
            this.velocityY = 0;
            setPosition(getPosX(), 116);
        } else if (getPosY() < 45 && this.velocityY < 0) {
            this.velocityY = 0;
            setPosition(getPosX(), 45);
        }

        // Clamp horizontal
        if (getPosX() < 32) {
            // The horizontal bounds 32 to 1248 move the sprite back but leave velocityX as it is,
            // so pushing into an edge keeps the sprite pinned there.
            setPosition(32, getPosY());
        } else if (getPosX() > 1248) {
            setPosition(1248, getPosY());
        }

        // The test is exact equality, so only a sprite resting on the line at 116 counts.
        onGround = (getPosY() == 116);

        // ── State‐based movement & animation ──
        switch (state) {
            // In every state the else-if chain lets the first matching key mask win. The firing
            // check is separate, so a shot and a state change can happen in the same update, and
            // every update with a bit of 0x1080 set spawns a shot.
            case 0:
                this.velocityX = 0;
                mirrored = false;
                // State 0 loops frames 13 to 15.
                if (++frameIndex > 15) {
                    frameIndex = 13;
                }
                if ((keys & 0x804) != 0) {
                    // Entering state 3 or 4 at frame 16 starts their loop of frames 16 to 18.
                    state      = 3;
                    frameIndex = 16;
                } else if ((keys & 0x2008) != 0) {
                    mirrored   = true;
                    state      = 4;
                    frameIndex = 16;
                } else if ((keys & 0x40000) != 0) {
                    mirrored   = false;
                    state      = 9;
                    frameIndex = 12;
                } else if ((keys & 0x80000) != 0) {
                    mirrored   = true;
                    state      = 10;
                    frameIndex = 12;
                }
                if ((keys & 0x1080) != 0) {
                    Pickup.spawn(getPosX(), getPosY(), 0, runSpeed * 3, 0);
                }
                break;

            case 1:
                this.velocityX = 0;
                mirrored       = false;
                if (++frameIndex > 2) {
                    frameIndex = 0;
                }
                if ((keys & 0x804) != 0) {
                    // State 5 is entered at frame 3, which shows once; its loop of frames 4 to 6
                    // begins on the next update.
                    state      = 5;
                    frameIndex = 3;
                } else if ((keys & 0x2008) != 0) {
                    // State 7 loops frames 7 to 9.
                    state      = 7;
                    frameIndex = 7;
                } else if ((keys & 0x80000) != 0) {
                    state      = 11;
                    frameIndex = 10;
                }
                if ((keys & 0x1080) != 0) {
                    Pickup.spawn(getPosX(), getPosY(), -walkSpeed * 3, 0, 0);
                }
                break;

            case 2:
                this.velocityX = 0;
                mirrored       = true;
                if (++frameIndex > 2) {
                    frameIndex = 0;
                }
                if ((keys & 0x2008) != 0) {
                    state      = 6;
                    frameIndex = 3;
                } else if ((keys & 0x804) != 0) {
                    state      = 8;
                    frameIndex = 7;
                } else if ((keys & 0x40000) != 0) {
                    state      = 12;
                    frameIndex = 10;
                }
                if ((keys & 0x1080) != 0) {
                    Pickup.spawn(getPosX(), getPosY(), walkSpeed * 3, 0, 0);
                }
                break;

            case 3:
                this.velocityX = -runSpeed;
                mirrored       = false;
                if (++frameIndex > 18) {
                    frameIndex = 16;
                }
                if ((keys & 0x2008) != 0) {
                    mirrored   = false;
                    state      = 0;
                    frameIndex = 13;
                } else if ((keys & 0x40000) != 0) {
                    mirrored   = false;
                    state      = 9;
                    frameIndex = 12;
                } else if ((keys & 0x80000) != 0) {
                    mirrored   = true;
                    state      = 10;
                    frameIndex = 12;
                }
                if ((keys & 0x1080) != 0) {
                    Pickup.spawn(getPosX(), getPosY(), 0, runSpeed * 3, 0);
                }
                break;

            case 4:
                this.velocityX = runSpeed;
                mirrored       = true;
                if (++frameIndex > 18) {
                    frameIndex = 16;
                }
                if ((keys & 0x804) != 0) {
                    mirrored   = false;
                    state      = 0;
                    frameIndex = 13;
                } else if ((keys & 0x40000) != 0) {
                    mirrored   = false;
                    state      = 9;
                    frameIndex = 12;
                } else if ((keys & 0x80000) != 0) {
                    mirrored   = true;
                    state      = 10;
                    frameIndex = 12;
                }
                if ((keys & 0x1080) != 0) {
                    Pickup.spawn(getPosX(), getPosY(), 0, runSpeed * 3, 0);
                }
                break;

            case 5:
                this.velocityX = -jumpSpeed;
                mirrored       = false;
                if (++frameIndex > 6) {
                    frameIndex = 4;
                }
                if ((keys & 0x2008) != 0) {
                    state      = 1;
                    frameIndex = 3;
                } else if ((keys & 0x80000) != 0) {
                    state      = 11;
                    frameIndex = 10;
                }
                if ((keys & 0x1080) != 0) {
                    Pickup.spawn(getPosX(), getPosY(), -walkSpeed * 3, walkSpeed * 3, 0);
                }
                break;

            case 6:
                this.velocityX = jumpSpeed;
                mirrored       = true;
                if (++frameIndex > 6) {
                    frameIndex = 4;
                }
                if ((keys & 0x804) != 0) {
                    state      = 2;
                    frameIndex = 3;
                } else if ((keys & 0x40000) != 0) {
                    state      = 12;
                    frameIndex = 10;
                }
                if ((keys & 0x1080) != 0) {
                    Pickup.spawn(getPosX(), getPosY(), walkSpeed * 3, walkSpeed * 3, 0);
                }
                break;

            case 7:
                this.velocityX = runSpeed;   // → direction
                mirrored       = false;
                if (++frameIndex > 9) {
                    frameIndex = 7;
                }
                if ((keys & 0x804) != 0) {
                    state      = 1;
                    frameIndex = 0;
                } else if ((keys & 0x80000) != 0) {
                    state      = 11;
                    frameIndex = 10;
                }
                if ((keys & 0x1080) != 0) {
                    Pickup.spawn(getPosX(), getPosY(), -walkSpeed * 3, -walkSpeed * 3, 0);
                }
                break;

            case 8:
                this.velocityX = -runSpeed;  // ← direction
                mirrored       = true;
                if (++frameIndex > 9) {
                    frameIndex = 7;
                }
                if ((keys & 0x2008) != 0) {
                    state      = 2;
                    frameIndex = 0;
                } else if ((keys & 0x40000) != 0) {
                    state      = 12;
                    frameIndex = 10;
                }
                if ((keys & 0x1080) != 0) {
                    Pickup.spawn(getPosX(), getPosY(), walkSpeed * 3, -walkSpeed * 3, 0);
                }
                break;

            case 9:
                this.velocityX = 0;
                mirrored       = false;
                // States 9 and 10 count down from 12. Entered at 12, they show 11 and then 10; on
                // the next update 9 drops below 10, so the frame becomes 0 and the state returns
                // to 1, or to 2 for state 10.
                if (--frameIndex < 10) {
                    frameIndex = 0;
                    state      = 1;
                }
                if ((keys & 0x1080) != 0) {
                    Pickup.spawn(getPosX(), getPosY(), 0, runSpeed * 3, 0);
                }
                break;

            case 10:
                this.velocityX = 0;
                mirrored       = true;
                if (--frameIndex < 10) {
                    frameIndex = 0;
                    state      = 2;
                }
                if ((keys & 0x1080) != 0) {
                    Pickup.spawn(getPosX(), getPosY(), 0, runSpeed * 3, 0);
                }
                break;

            case 11:
                this.velocityX = 0;
                mirrored       = false;
                // States 11 and 12 count up. Entered at 10, they show 11 and then 12; the next
                // step past 12 sets state 0 at frame 13, and both leave the sprite unmirrored.
                if (++frameIndex > 12) {
                    mirrored   = false;
                    state      = 0;
                    frameIndex = 13;
                }
                if ((keys & 0x1080) != 0) {
                    Pickup.spawn(getPosX(), getPosY(), 0, runSpeed * 3, 0);
                }
                break;

            case 12:
                this.velocityX = 0;
                mirrored       = true;
                if (++frameIndex > 12) {
                    mirrored   = false;
                    state      = 0;
                    frameIndex = 13;
                }
                if ((keys & 0x1080) != 0) {
                    Pickup.spawn(getPosX(), getPosY(), 0, runSpeed * 3, 0);
                }
                break;
        }

        // Update collision size
        image      = frames[frameIndex];
        // The hit size follows the current frame: a 30 by 17 image gives half sizes of 15 and 8,
        // because the shift halves and rounds down.
        this.halfWidth  = image.getWidth()  >> 1;
        this.halfHeight = image.getHeight() >> 1;
    }

    public boolean collidesWith(Sprite other) {
        // Every true result plays a tone and costs 20 health, so each call that finds a hit counts
        // as damage. Enemy.updateAll deactivates the enemy at once, so each enemy hits only once.
        if (super.collidesWith(other)) {
            SoundPlayer.instance.playTone1();
            health -= 20;
            return true;
        }
        return false;
    }
}
