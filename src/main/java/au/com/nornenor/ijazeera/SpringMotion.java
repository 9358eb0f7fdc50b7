/*
 * Steps an animated value over dt milliseconds, using a spring force outside its bounds and drag
 * inside them.
 */
package au.com.nornenor.ijazeera;

public final class SpringMotion extends AnimatedValue {
	float drag;
	private float stiffness;
	private float damping;

	@Override protected final void advance(int dt) {
		final float dts = dt / 1000.0f;
		float force;
		final float displacement = boundaryOffset();
		// spring back while outside the bounds, otherwise only drag slows it down
		if(displacement != 0){
			force = stiffness * displacement - damping * velocity;
		}
		else {
			force = - drag * velocity;
		}
		
		value += velocity * dts + 0.5f * force * dts * dts;
		velocity = velocity + force * dts;
	}
	
	public final void initSpring() {
		stiffness = 100.0f/2;
		// A damping of 2·sqrt(stiffness) is critical damping for unit mass; stiffness 50 gives
		// about 14.14.
		damping = 2*(float)Math.sqrt(stiffness);
	}
}
