package com.inet.shared.servlet;

import com.inet.logging.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.AsyncContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes data from an InputStream to the output of an HttpServletResponse asynchronously.
 */
public class AsyncResponseWriter implements WriteListener {

  private final AsyncContext asyncContext;

  private final InputStream input;

  private final ServletOutputStream output;

  private final Runnable onSuccess;

  private final Consumer<Throwable> onError;

  /**
   * A new instance.
   *
   * @param inputStream The InputStream to write to the response
   * @param request The HttpServletRequest
   * @param response The HttpServletResponse to write to
   * @param onSuccess will be called after writing all data successfully
   * @param onError will be called if any error occurred
   * @throws IOException Any IOException thrown by any methods called in this constructor
   */
  AsyncResponseWriter( @Nonnull InputStream inputStream, @Nonnull HttpServletRequest request,
                       @Nonnull HttpServletResponse response,
                       @Nullable Runnable onSuccess, @Nullable Consumer<Throwable> onError ) throws IOException {
    asyncContext = request.startAsync( request, response );
    input = inputStream;
    output = response.getOutputStream();

    this.onSuccess = onSuccess;
    this.onError = onError;

    // The listener is registered before the first write, so a write that cannot finish at once
    // hands control back to onWritePossible().
    output.setWriteListener( this );
    // A timeout of 0 disables the async timeout, so a slow client cannot end a long transfer
    // early.
    asyncContext.setTimeout( 0 );

    writeChunks();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onWritePossible() throws IOException {
    writeChunks();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onError( Throwable t ) {
    // Completes and closes before the error callback, so cleanup runs even if the callback throws.
    finish();

    if( onError != null ) {
      onError.accept( new Throwable( t ) );
    }
  }

  void writeChunks() throws IOException {
    // Writes only while the container accepts data without blocking; when isReady() turns false,
    // the loop exits and the container later calls onWritePossible() to resume here.
    while( output.isReady() ) {
      byte[] buffer = new byte[65536];

      int read = input.read( buffer );

      // Read < 0 means EOF, i.e. we're done
      if( read < 0 ) {
        // Completes and closes first, so the response is ended even if the success callback
        // throws.
        finish();

        if( onSuccess != null ) {
          onSuccess.run();
        }

        return;
      }

      output.write( buffer, 0, read );
    }
  }

  private void finish() {
    try {
      asyncContext.complete();

      input.close();
    } catch( Throwable ex ) {
      LogManager.getConfigLogger().error( ex );
    }
  }
}
