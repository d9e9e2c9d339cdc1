/*
 * Builds one randomly jagged lightning path between two points and draws it with an additive glow.
 * The constructor picks sorted random fractions along the start-to-end line, moves each point
 * sideways along the perpendicular, and stores the path as BoltSegment objects of width 10. draw
 * renders each segment as a colored line with start and end caps, then a thinner white core on
 * top. It restores the batch color and blend function after each segment. The static Random is
 * seeded from the clock once and is shared by every bolt.
 */
package com.melriza.prismatoids.game.animations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import app.core.AppScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Bolt
{
    static Random random = new Random(System.currentTimeMillis());

    public List<BoltSegment> segments;

    private float alpha;
    private float brightness;
    private Color color;

    public Bolt(Vector2 start, Vector2 end, Color color)
    {

        segments = new ArrayList<>();
        List<BoltSegment> list = new ArrayList<>();

        Vector2 diff = new Vector2(end).sub(start);
        // Unit vector perpendicular to the start-to-end line; each point's displacement is
        // measured along it. When start equals end, the length is 0, no random positions are
        // added, and the bolt is one zero-length segment.
        Vector2 normal = new Vector2(diff.y, -diff.x).nor();
        float length = diff.len();

        List<Float> positions = new ArrayList<>();
        positions.add(0.0f);

        // Adds one random position per 4 units of length, rounded up: a length of 10 runs i = 0,
        // 1, 2, giving three positions besides 0.
        for(int i = 0; i < length / 4; i++)
        {
            positions.add((float)random.nextDouble());
        }

        // Sorting makes the points advance from start toward end without doubling back.
        Collections.sort(positions);

        final float SLIDE = 0.002f;
        float sway = 0;
        // For example, a length of 500 gives a jaggedness of 1.
        float jaggedness = SLIDE * length;

        Vector2 prevPoint = start;
        for(int i = 1; i < positions.size(); i++)
        {
            float pos = positions.get(i);

            // used to prevent sharp angles by ensuring very close positions also have small perpendicular variation.
            float scale = (pos - positions.get(i-1)) * jaggedness;

            // tapers the displacement towards the end of the bolt.
            float envelope = pos > 0.95f ? 20 * (1 - pos) : 1;

            float displacement = (float)random.nextDouble() * 1000 - 500;
            // Pulls the fresh random offset toward the previous one. At scale 0 the result equals
            // sway, and at scale 1 it keeps the fresh value unchanged.
            displacement -= (displacement - sway) * (1 - scale);
            // At pos 0.98 the envelope is 20 * 0.02 = 0.4, so offsets shrink to zero as the path
            // nears the end point.
            displacement *= envelope;

            // point = start + diff * pos + normal * displacement.
            Vector2 point = new Vector2(start).add(new Vector2(0, 0).mulAdd(diff, pos)).add(new Vector2().mulAdd(normal, displacement));
            // BoltSegment copies both vectors, so reassigning prevPoint afterwards does not change
            // this segment.
            list.add(new BoltSegment(prevPoint, point, 10f));
            prevPoint = point;
            sway = displacement;
        }

        // finish with a segment to the end point
        list.add(new BoltSegment(new Vector2(prevPoint), new Vector2(end), 10f));

        segments = list;

        this.color = color;

        alpha = 1;
        brightness = 1f;
    }

    public boolean draw(SpriteBatch batch)
    {
        if (alpha <= 0)
            return true;

        for(int i = 0; i < segments.size(); ++i)
        {
            BoltSegment segment = segments.get(i);
            Color color = new Color(this.color);
            // Color.mul with a float scales all four channels, alpha included.
            color.mul(alpha * brightness);

            Vector2 segmentDiff = new Vector2(segment.end).sub(segment.start);
            float angleRad = (float) Math.atan2(segmentDiff.y, segmentDiff.x);
            float angle = (float)Math.toDegrees(angleRad);

            float length = segment.length();
            float horizontal = length;
            float vertical = segment.width;
            float horizontalCenter = 0f;
            float verticalCenter = segment.width / 2f;

            // Scales the cap textures so their height equals the segment width while keeping their
            // width-to-height ratio.
            float glowMultiplier = vertical / AppScreen.getInstance().boltStartCap.getRegionHeight();

            Color holdColor = batch.getColor().cpy();
            batch.setColor(color);

            int dstFunc = batch.getBlendDstFunc();
            int srcFunc = batch.getBlendSrcFunc();

            // A destination factor of ONE adds the drawn color onto what is already there, which
            // produces the glow.
            batch.setBlendFunction(srcFunc, GL20.GL_ONE);

            // With the origin at (0, width / 2), the rotation turns about the segment's start
            // point, centered across its width.
            batch.draw(AppScreen.getInstance().boltLine, segment.start.x, segment.start.y, horizontalCenter, verticalCenter, horizontal, vertical, 1, 1, angle);
            batch.draw(AppScreen.getInstance().boltStartCap, segment.start.x, segment.start.y, horizontalCenter, verticalCenter, glowMultiplier * AppScreen.getInstance().boltStartCap.getRegionWidth(), vertical, 1, 1, angle);
            batch.draw(AppScreen.getInstance().boltEndCap, segment.end.x, segment.end.y, horizontalCenter, verticalCenter, glowMultiplier * AppScreen.getInstance().boltEndCap.getRegionWidth(), vertical, 1, 1, angle);


            batch.setColor(Color.WHITE);
            // The white core is half as tall, and its origin is halved to match, so it stays
            // centered on the colored line.
            batch.draw(AppScreen.getInstance().boltLine , segment.start.x, segment.start.y, horizontalCenter, verticalCenter / 2f, horizontal, vertical / 2f, 1, 1, angle);


            batch.setColor(holdColor);
            // Restores the saved destination factor; the source factor was never changed.
            batch.setBlendFunction(batch.getBlendSrcFunc(), dstFunc);


        }

        return true;
    }
}
