/**
 * A sprite that moves. The velocities are in the 16.16 scale of posX and posY, per millisecond;
 * positive is right and down. Each axis is set under two names by the subclasses, and both count.
 */
public class Actor extends Sprite {

    // horizontal
    int speed;
    int velocityX;

    // vertical
    int velocity;
    int velocityY;

    public Actor(int x, int y, int halfWidth, int halfHeight, int speed, int velocity) {
        super(x, y, halfWidth, halfHeight);
        this.speed    = speed;
        this.velocity = velocity;
    }

    public void update(long dt) {
        posX += (speed + velocityX) * (int) dt;
        posY += (velocity + velocityY) * (int) dt;
    }

    // whether other hits this actor; Player's collidesWith adds the damage
    public boolean onHit(Sprite other) {
        return collidesWith(other);
    }
}
