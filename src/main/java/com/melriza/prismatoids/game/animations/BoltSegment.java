/*
 * Holds one straight piece of a bolt: two endpoints copied on construction and a drawing width.
 * length returns their Euclidean distance, for example 5 from (0,0) to (3,4).
 */
package com.melriza.prismatoids.game.animations;

import com.badlogic.gdx.math.Vector2;

public class BoltSegment
{
    public Vector2 start;
    public Vector2 end;
    public float width;

    public BoltSegment()
    {
    }

    public BoltSegment(Vector2 start, Vector2 end, float width)
    {
        this.start = new Vector2(start);
        this.end = new Vector2(end);
        this.width = width;
    }

    public float length()
    {
        return (float)Math.sqrt((start.y - end.y) * (start.y - end.y) + (start.x - end.x) * (start.x - end.x));
    }
}
