/**
 * A sprite that moves. The velocities are in the 16.16 scale of posX and posY, per millisecond;
 * positive is right and down.
 */
public class Actor extends Sprite {

    int velocityX;
    int velocityY;

    public Actor(int x, int y, int halfWidth, int halfHeight, int velocityX, int velocityY) {
        super(x, y, halfWidth, halfHeight);
        this.velocityX = velocityX;
        this.velocityY = velocityY;
    }

    public void update(long dt) {
        posX += velocityX * (int) dt;
        posY += velocityY * (int) dt;
    }

    // whether other hits this actor; Player's collidesWith adds the damage
    public boolean onHit(Sprite other) {
        return collidesWith(other);
    }
}
