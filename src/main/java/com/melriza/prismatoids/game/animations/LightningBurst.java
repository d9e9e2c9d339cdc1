/*
 * Makes lightning flicker by cycling through ten bolts, each generated separately between the same
 * two points, and drawing one per frame. The x and y offsets passed to draw are not used, so the
 * bolts are drawn at absolute coordinates.
 */
package com.melriza.prismatoids.game.animations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

public class LightningBurst implements Effect
{
    private int index = 0;
    private float lastSwitch = 0f;
    private float elapsed = 0f;

    private List<Bolt> bolts = new ArrayList<Bolt>();

    public LightningBurst(Vector2 start, Vector2 end, Color color)
    {
        for(int i = 0; i < 10; i++)
        {
            bolts.add(new Bolt(start, end, color));
        }
    }

    @Override
    public boolean draw(SpriteBatch batch, float delta, float x, float y)
    {
        Bolt bolt = bolts.get(index);
        bolt.draw(batch);

        elapsed += delta;

        // The next bolt shows about every 0.06. draw always returns true, so this effect never ends
        // by itself.
        if(elapsed > lastSwitch + 0.06125)
        {
            lastSwitch = elapsed;
            index++;

            // Wraps from 9 back to 0, so the same ten bolts repeat in a fixed order.
            if(index == 10)
                index = 0;
        }

        return true;
    }

    @Override
    public boolean isReward()
    {
        return false;
    }
}
